/*
 * Cancel button of the custom-label dialog for a LabeledValue: it puts the spinner back on its
 * first entry, sets the value's type to 1, then closes the dialog.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.taltevio.mobilepstn.model.LabeledValue;

final class NewContactCancelClickListener implements View.OnClickListener {
    /*package*/ final NewContactItemSelectedListener parent;
    private final Spinner spinner;
    private final LabeledValue target;
    private final AlertDialog dialog;

    NewContactCancelClickListener(NewContactItemSelectedListener parent, Spinner spinner, LabeledValue target, AlertDialog dialog) {
        this.parent = parent;
        this.spinner = spinner;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // dismiss() does not fire the dialog's OnCancelListener, so this reset is done here as
        // well as in NewContactDialogCancelListener.
        spinner.setSelection(0);
        target.setType(1);
        dialog.dismiss();
    }
}
