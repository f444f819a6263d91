/*
 * Reacts to a choice in an address-type spinner by writing a type, label and label id onto one
 * Address. Picking the last item, "自定义", opens a dialog with a name field. The dialog's OK,
 * cancel-button and cancel handlers (AddressOkListener, AddressCancelListener and
 * AddressDismissListener) each receive this listener, the spinner or adapter, and the same
 * Address, so they finish or undo the edit.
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

final class AddressSpinnerListener implements
		android.widget.AdapterView.OnItemSelectedListener {
	final ModifyActivity activity;
	private final ArrayAdapter adapter;
	private final Address entry;
	private final Spinner spinner;

	AddressSpinnerListener(ModifyActivity activity1, ArrayAdapter arrayadapter,
			Address address, Spinner spinner1) {
		activity = activity1;
		adapter = arrayadapter;
		entry = address;
		spinner = spinner1;
	}

	public final void onItemSelected(AdapterView adapterview, View view,
			int i, long l) {
		String name = (String) adapterview.getItemAtPosition(i);
		// Both checks are needed because a user-added name can also read "自定义", but only the entry
		// at the last index opens the dialog.
		if ("自定义".equals(name) && i == -1 + adapter.getCount()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			View key_board = View.inflate(activity.getApplicationContext(),
					R.layout.dialog_self_define, null);
			Button ok = (Button) key_board.findViewById(R.id.bt_ok);
			Button cal = (Button) key_board.findViewById(R.id.bt_cancle);
			EditText eText = (EditText) key_board
					.findViewById(R.id.message_et);
			final AlertDialog dialog = builder.create();
			// Zero padding lets the inflated layout fill the dialog's content area.
			dialog.setView(key_board, 0, 0, 0, 0);
			ok.setOnClickListener(new AddressOkListener(this, eText, adapter,
					entry, i, dialog));
			cal.setOnClickListener(new AddressCancelListener(this, spinner,
					entry, dialog));
			// With outside touches ignored, the dialog closes only through OK, the cancel button,
			// or a cancel such as the back key, which the listener set below handles.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			ModifyActivity.setDialogSize(dialog);
			dialog.setOnCancelListener(new AddressDismissListener(this,
					spinner, entry));

		} else if (i >= 3) {
			// 自定义名称类型：
			entry.setLabel(name);
			// Positions 3 and up are user-added labels, and the label id is the 1-based position:
			// position 3 stores 4.
			entry.setLabelId(i + 1);
			entry.setType(4);
		} else {
			// 设置类型
			entry.setType(i + 1);
		}
	}

	public final void onNothingSelected(AdapterView adapterview) {
		Toast.makeText(activity.getApplicationContext(), "没有选中", Toast.LENGTH_SHORT).show();
	}

}
