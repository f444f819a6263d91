/*
 * Back-key cancellation of the phone custom-label dialog resets the spinner to entry 0 and the
 * PhoneEntry's type to 1. This matches the cancel button, because cancelling does not run that
 * button's handler.
 */
package com.taltevio.mobilepstn.activities;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.taltevio.mobilepstn.model.PhoneEntry;

final class SelfDefineDialogCancelListener implements DialogInterface.OnCancelListener {
    private final Spinner spinner;
    private final PhoneEntry target;
    /*package*/ final ExistingPhoneSpinnerListener parent;

    SelfDefineDialogCancelListener(ExistingPhoneSpinnerListener parent, Spinner spinner, PhoneEntry target) {
        this.parent = parent;
        this.spinner = spinner;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        spinner.setSelection(0);
        target.setType(1);
    }
}
