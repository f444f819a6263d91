/*
 * Applies a phone-type spinner's selection to a single PhoneEntry on the new-contact screen.
 * Choosing the last adapter entry, when it equals the marker string, opens a custom-label dialog
 * whose confirm, cancel-button and cancel handlers set the entry. Indexes from 7 up are custom
 * labels that were added earlier, and smaller indexes give the type directly.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.taltevio.mobilepstn.model.PhoneEntry;
import com.taltevio.padmobilepstn.R;

final class NewContactSpinnerSelectListener
    implements android.widget.AdapterView.OnItemSelectedListener
{

    NewContactSpinnerSelectListener(NewContact_activity newcontact_activity, ArrayAdapter arrayadapter, PhoneEntry phoneentry, Spinner spinner)
    {
        activity = newcontact_activity;
        adapter = arrayadapter;
        item = phoneentry;
        spin = spinner;
    }

    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        String s = (String)adapterview.getItemAtPosition(i);
        // The marker must also be the adapter's final entry. SelfDefineConfirmListener keeps it
        // last by adding it back after each new label.
        if ("\u81EA\u5B9A\u4E49".equals(s) && i == adapter.getCount() - 1)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View dialogView = View.inflate(activity.getApplicationContext(), R.layout.dialog_self_define, null);
            Button okButton = (Button)dialogView.findViewById(R.id.bt_ok);
            Button cancelButton = (Button)dialogView.findViewById(R.id.bt_cancle);
            EditText editText = (EditText)dialogView.findViewById(R.id.message_et);
            AlertDialog dialog = builder.create();
            // Outside touches are turned off before show, so the dialog closes only through its
            // buttons or a cancel such as the back key. Its size is set once it is showing.
            dialog.setView(dialogView, 0, 0, 0, 0);
            okButton.setOnClickListener(new SelfDefineConfirmListener(this, editText, adapter, item, i, dialog));
            cancelButton.setOnClickListener(new SelfDefineCancelButtonListener(this, spin, item, dialog));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            NewContact_activity.setDialogSize(dialog);
            dialog.setOnCancelListener(new NewContactPhoneDialogCancelListener(this, spin, item));
        } else
        if (i >= 7)
        {
            // Stores the picked text as the label with type 8 and duration set to the index plus
            // one; for example, index 9 gives duration 10.
            item.setLabel(s);
            item.setDuration(i + 1);
            item.setType(8);
            return;
        } else
        {
            // Index 0 gives type 1 and index 6 gives type 7; the label stays untouched.
            item.setType(i + 1);
        }
    }

    public final void onNothingSelected(AdapterView adapterview)
    {
        // Shows a short toast and leaves the entry as it is.
        Toast.makeText(activity.getApplicationContext(), "\u6CA1\u6709\u9009\u4E2D", Toast.LENGTH_SHORT).show();
    }

    final NewContact_activity activity;
    private final ArrayAdapter adapter;
    private final PhoneEntry item;
    private final Spinner spin;
}
