/*
 * OK-button handler of the address custom-name dialog. It checks the typed name, inserts it into
 * the spinner's adapter ahead of the trailing literal, and records it on the Address as a labelled
 * entry of type 4. position is the spinner index that the literal had when the dialog opened.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;
import com.taltevio.mobilepstn.model.Address;

/**
 * Confirms a custom name typed into the address dialog.
 */
final class ExistingAddressConfirmListener
	implements android.view.View.OnClickListener
{

	final ExistingAddressSpinnerListener owner;
	private final EditText input;
	private final ArrayAdapter adapter;
	private final Address entry;
	private final int position;
	private final AlertDialog dialog;

	ExistingAddressConfirmListener(ExistingAddressSpinnerListener spinnerListener, EditText input, ArrayAdapter arrayadapter, Address entry, int position, AlertDialog dialog)
	{
		owner = spinnerListener;
		this.input = input;
		adapter = arrayadapter;
		this.entry = entry;
		this.position = position;
		this.dialog = dialog;
	}

	public final void onClick(View view)
	{
		String s = input.getText().toString();
		// An empty name shows a toast and leaves the dialog open.
		if (TextUtils.isEmpty(s))
		{
			// owner.owner reaches the ModifyActivity through the spinner listener to get a context
			// for the toast.
			Toast.makeText(owner.owner.context, "\u8BF7\u8F93\u5165\u540D\u79F0", Toast.LENGTH_SHORT).show();
		} else
		{
			// Removing the literal and then adding it back keeps it last. The new name takes the
			// literal's old position: with the literal at 4, the name lands at 4 and the literal
			// moves to 5, so the label id is 5.
			adapter.remove("\u81EA\u5B9A\u4E49");
			adapter.add(s);
			adapter.add("\u81EA\u5B9A\u4E49");
			// Label, type 4 and labelId are set together. ExistingAddressSpinnerListener writes
			// the same three values when a stored custom name is picked later.
			entry.setLabel(s);
			entry.setType(4);
			entry.setLabelId(position + 1);
			// dismiss() does not run the back-key cancel listener, so its reset to the first item
			// is skipped and the custom type stays.
			dialog.dismiss();
		}
	}
}
