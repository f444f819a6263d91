/*
 * Cancel button of the custom-label dialog from NewContactSpinnerListener. It returns the spinner
 * to its first entry, sets the entry's type back to 1 and dismisses the dialog.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.taltevio.mobilepstn.model.PhoneEntry;

final class SelfDefineCancelListener
    implements android.view.View.OnClickListener
{

    SelfDefineCancelListener(NewContactSpinnerListener newcontactspinnerlistener, Spinner spinner, PhoneEntry phoneentry, AlertDialog alertdialog)
    {
        parent = newcontactspinnerlistener;
        spin = spinner;
        item = phoneentry;
        dialog = alertdialog;
    }

    public final void onClick(View view)
    {
        spin.setSelection(0);
        item.setType(1);
        // Closing with dismiss rather than cancel means the dialog's cancel listener does not run
        // for this button.
        dialog.dismiss();
    }

    private final AlertDialog dialog;
    private final PhoneEntry item;
    final NewContactSpinnerListener parent;
    private final Spinner spin;
}
