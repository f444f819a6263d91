/*
 * Dialog button handler that only closes the dialog it belongs to, with no other effect on the
 * screen or its data.
 */
package com.taltevio.mobilepstn.activities;

import android.content.DialogInterface;

final class NewContactDismissClickListener implements DialogInterface.OnClickListener {
    /*package*/ final NewContact_activity activity;

    NewContactDismissClickListener(NewContact_activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
