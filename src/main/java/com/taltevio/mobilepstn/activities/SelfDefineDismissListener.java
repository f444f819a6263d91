/*
 * Runs when the custom-label dialog from NewContactSpinnerListener is cancelled, for example by
 * the back key, rather than closed by a button.
 */
package com.taltevio.mobilepstn.activities;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.taltevio.mobilepstn.model.PhoneEntry;

final class SelfDefineDismissListener
    implements android.content.DialogInterface.OnCancelListener
{

    SelfDefineDismissListener(NewContactSpinnerListener newcontactspinnerlistener, Spinner spinner, PhoneEntry phoneentry)
    {
        parent = newcontactspinnerlistener;
        spin = spinner;
        item = phoneentry;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        // Applies the same reset as the Cancel button, the first spinner entry and type 1, so no
        // custom label is half-applied.
        spin.setSelection(0);
        item.setType(1);
    }

    private final PhoneEntry item;
    final NewContactSpinnerListener parent;
    private final Spinner spin;
}
