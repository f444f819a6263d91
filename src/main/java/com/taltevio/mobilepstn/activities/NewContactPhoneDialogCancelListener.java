/*
 * Cancel listener for the phone custom-name dialog opened by NewContactSpinnerSelectListener. It
 * receives the spinner and PhoneEntry that listener shares with the dialog, and undoes a custom
 * pick when the dialog is cancelled rather than dismissed.
 */
package com.taltevio.mobilepstn.activities;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.taltevio.mobilepstn.model.PhoneEntry;

final class NewContactPhoneDialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    NewContactPhoneDialogCancelListener(NewContactSpinnerSelectListener newcontactspinnerselectlistener, Spinner spinner, PhoneEntry phoneentry)
    {
        parent = newcontactspinnerselectlistener;
        spin = spinner;
        item = phoneentry;
    }

    /**
     * Runs on back press. It resets the same way as the cancel button: first item and type 1.
     */
    public final void onCancel(DialogInterface dialoginterface)
    {
        spin.setSelection(0);
        item.setType(1);
    }

    /**
     * The PhoneEntry of the row whose spinner opened the dialog; its type is reset to agree with
     * the spinner.
     */
    private final PhoneEntry item;
    final NewContactSpinnerSelectListener parent;
    private final Spinner spin;
}
