/*
 * Handles cancellation of the custom-label dialog by the back key. It puts the spinner back on its
 * first entry and the LabeledValue's type back to 1, as the cancel button does.
 */
package com.taltevio.mobilepstn.activities;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.taltevio.mobilepstn.model.LabeledValue;

final class NewContactDialogCancelListener implements DialogInterface.OnCancelListener {
    private final LabeledValue target;
    private final Spinner spinner;
    /*package*/ final NewContactItemSelectedListener parent;

    NewContactDialogCancelListener(NewContactItemSelectedListener parent, Spinner spinner, LabeledValue target) {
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
