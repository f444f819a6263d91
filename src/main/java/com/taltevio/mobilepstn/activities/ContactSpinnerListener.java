/*
 * Reacts to a choice in a contact-field spinner by writing a type, label and number onto one
 * LabeledValue. Picking the trailing "自定义" item opens the custom-name dialog, which is wired to
 * CustomNameOkListener, CustomNameCancelListener and CustomNameDismissListener. Each of these
 * receives this listener and the same entry. Any other position sets the fields directly.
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

import com.taltevio.mobilepstn.model.LabeledValue;
import com.taltevio.padmobilepstn.R;

final class ContactSpinnerListener implements
		android.widget.AdapterView.OnItemSelectedListener {
	final ModifyActivity parent;
	private final ArrayAdapter adapter;
	private final LabeledValue entry;
	private final Spinner spinner;

	ContactSpinnerListener(ModifyActivity modifyactivity, ArrayAdapter arrayadapter,
			LabeledValue labeledvalue, Spinner spinner1) {
		parent = modifyactivity;
		adapter = arrayadapter;
		entry = labeledvalue;
		spinner = spinner1;
	}

	public final void onItemSelected(AdapterView adapterview, View view,
			int i, long l) {
		String s = (String) adapterview.getItemAtPosition(i);
		// The index check stops a user-added name that equals "自定义" from opening the dialog; only
		// the last adapter entry opens it.
		if ("自定义".equals(s) && i == -1 + adapter.getCount()) {
			View key_board = View.inflate(
					parent.getApplicationContext(),
					R.layout.dialog_self_define,
					null);
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(parent);
			Button ok = (Button) key_board.findViewById(R.id.bt_ok);
			Button cal = (Button) key_board.findViewById(R.id.bt_cancle);
			EditText eText=(EditText) key_board.findViewById(R.id.message_et);
			final AlertDialog dialog = builder.create();
			dialog.setView(key_board, 0, 0, 0, 0);
			ok.setOnClickListener(new CustomNameOkListener(this,eText,adapter,entry,i,dialog));
			cal.setOnClickListener(new CustomNameCancelListener(this,spinner,entry,dialog));
			// Outside touches are ignored, so only OK, the cancel button, or a cancel such as the
			// back key ends the dialog.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			ModifyActivity.setDialogSize(dialog);
			dialog.setOnCancelListener(new CustomNameDismissListener(this,spinner,entry));

		} else if (i >= 4) {
			// 自定义名称类型：
			entry.setLabel(s);
			entry.setDuration(i + 1);
			entry.setType(5);
		} else {
			// 设置类型
			entry.setType(i + 1);
		}
	}

	public final void onNothingSelected(AdapterView adapterview) {
		Toast.makeText(parent.getApplicationContext(), "没有选中", Toast.LENGTH_SHORT).show();
	}

}
