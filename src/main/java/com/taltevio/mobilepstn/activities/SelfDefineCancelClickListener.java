/*
 * Cancel button of the phone custom-label dialog: it sets the spinner back to entry 0 and the
 * PhoneEntry's type to 1, then dismisses the dialog.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.taltevio.mobilepstn.model.PhoneEntry;

final class SelfDefineCancelClickListener implements View.OnClickListener {
    private final Spinner spinner;
    private final PhoneEntry target;
    private final AlertDialog dialog;
    /*package*/ final ExistingPhoneSpinnerListener parent;

    SelfDefineCancelClickListener(ExistingPhoneSpinnerListener parent, Spinner spinner, PhoneEntry target, AlertDialog dialog) {
        this.parent = parent;
        this.spinner = spinner;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // dismiss() skips SelfDefineDialogCancelListener, so this reset must happen here too.
        spinner.setSelection(0);
        target.setType(1);
        dialog.dismiss();
    }
}
