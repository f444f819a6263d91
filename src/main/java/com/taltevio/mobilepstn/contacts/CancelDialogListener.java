/*
 * Closes the fragment's delete-confirmation dialog when its cancel button is tapped, reading
 * deleteDialog from the fragment at click time.
 */
package com.taltevio.mobilepstn.contacts;

import android.view.View;

final class CancelDialogListener implements View.OnClickListener {
    final ContactDetailFragment fragment;

    CancelDialogListener(ContactDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.deleteDialog.cancel();
    }
}
