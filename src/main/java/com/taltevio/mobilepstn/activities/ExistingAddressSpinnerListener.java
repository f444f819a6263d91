/*
 * Item-selected listener for the type spinner of an address row in ModifyActivity. Choosing the
 * trailing literal opens a custom-name dialog. Its OK, cancel and back-key handlers
 * (ExistingAddressConfirmListener, ExistingAddressCancelListener, ExistingAddressDismissListener)
 * share this listener's adapter, Address and spinner. Any other choice writes the type directly
 * onto the Address.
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

import com.taltevio.mobilepstn.model.Address;
import com.taltevio.padmobilepstn.R;

/**
 * Maps a spinner choice to the address's type. Unlike the mail spinner, it has three built-in
 * items.
 */
final class ExistingAddressSpinnerListener
	implements android.widget.AdapterView.OnItemSelectedListener
{

	final ModifyActivity owner;
	private final ArrayAdapter adapter;
	private final Address entry;
	private final Spinner spinner;

	ExistingAddressSpinnerListener(ModifyActivity modifyactivity, ArrayAdapter arrayadapter, Address address, Spinner spinner)
	{
		owner = modifyactivity;
		adapter = arrayadapter;
		entry = address;
		this.spinner = spinner;
	}

	public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
	{
		String s = (String)adapterview.getItemAtPosition(i);
		// Opens the name dialog only when the chosen item equals the literal and is also the last
		// item. Confirmed custom names are inserted before that literal, so it stays last.
		if ("\u81EA\u5B9A\u4E49".equals(s) && i == adapter.getCount() - 1)
		{
			// The builder takes the activity because an AlertDialog needs an activity window. The
			// layout below is inflated with the application context.
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(owner);
			View view1 = View.inflate(owner.getApplicationContext(), R.layout.dialog_self_define, null);
			Button button = (Button)view1.findViewById(R.id.bt_ok);
			Button button1 = (Button)view1.findViewById(R.id.bt_cancle);
			EditText edittext = (EditText)view1.findViewById(R.id.message_et);
			AlertDialog alertdialog = builder.create();
			alertdialog.setView(view1, 0, 0, 0, 0);
			// i is the literal's current index; the confirm listener stores i + 1 as the labelId
			// of the new name.
			button.setOnClickListener(new ExistingAddressConfirmListener(this, edittext, adapter, entry, i, alertdialog));
			button1.setOnClickListener(new ExistingAddressCancelListener(this, spinner, entry, alertdialog));
			// Touching outside does not close the dialog. Only its buttons or a back-key cancel
			// do.
			alertdialog.setCanceledOnTouchOutside(false);
			alertdialog.show();
			// Sized after show(), once the dialog already has its window.
			ModifyActivity.setDialogSize(alertdialog);
			// Attached after show(). A cancel resets the spinner to the first item.
			alertdialog.setOnCancelListener(new ExistingAddressDismissListener(this, spinner, entry));
		} else
		if (i >= 3)
		{
			// Positions from 3 up, short of the trailing literal, are custom names added earlier.
			// For example, position 3 stores that name with labelId 4 and type 4, the same values
			// the confirm listener writes.
			entry.setLabel(s);
			entry.setLabelId(i + 1);
			entry.setType(4);
		} else
		{
			// Built-in items map straight to a type. For example, position 1 gives type 2.
			entry.setType(i + 1);
		}
	}

	public final void onNothingSelected(AdapterView adapterview)
	{
		// Only a short toast; the Address keeps whatever type it had before.
		Toast.makeText(owner.getApplicationContext(), "\u6CA1\u6709\u9009\u4E2D", Toast.LENGTH_SHORT).show();
	}
}
