/*
 * Click handler that does nothing but dismiss the dialog it was built with.
 */
package com.taltevio.mobilepstn.activities;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
    final MainActivity activity;
    private final Dialog dialog;

    DialogDismissListener(MainActivity act, Dialog d) {
        activity = act;
        dialog = d;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
