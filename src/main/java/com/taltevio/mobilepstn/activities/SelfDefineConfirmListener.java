/*
 * Handles OK in the custom-label dialog opened by NewContactSpinnerSelectListener. An empty field
 * shows a short toast and keeps the dialog open. Otherwise the typed text becomes a new spinner
 * entry and a type-8 label on the PhoneEntry, and the dialog closes.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.taltevio.mobilepstn.model.PhoneEntry;

final class SelfDefineConfirmListener
    implements android.view.View.OnClickListener
{

    SelfDefineConfirmListener(NewContactSpinnerSelectListener newcontactspinnerselectlistener, EditText edittext, ArrayAdapter arrayadapter, PhoneEntry phoneentry, int i, AlertDialog alertdialog)
    {
        parent = newcontactspinnerselectlistener;
        editText = edittext;
        adapter = arrayadapter;
        item = phoneentry;
        position = i;
        dialog = alertdialog;
    }

    public final void onClick(View view)
    {
        String s = editText.getText().toString();
        if (TextUtils.isEmpty(s))
        {
            Toast.makeText(parent.activity.context, "\u8BF7\u8F93\u5165\u540D\u79F0", Toast.LENGTH_SHORT).show();
            return;
        } else
        {
            // Removing and re-adding the marker keeps it as the adapter's last entry, which the
            // spinner listener checks. For example, entries [X, marker] with the text "Gym" become
            // [X, Gym, marker].
            adapter.remove("\u81EA\u5B9A\u4E49");
            adapter.add(s);
            adapter.add("\u81EA\u5B9A\u4E49");
            item.setLabel(s);
            item.setType(8);
            // position is where the marker sat when it was picked, which is where the new label
            // now sits, so duration is that index plus one.
            item.setDuration(position + 1);
            dialog.dismiss();
            return;
        }
    }

    private final ArrayAdapter adapter;
    private final AlertDialog dialog;
    private final EditText editText;
    private final PhoneEntry item;
    final NewContactSpinnerSelectListener parent;
    private final int position;
}
