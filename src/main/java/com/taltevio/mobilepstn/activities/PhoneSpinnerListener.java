/*
 * Item-selected listener for a phone row's type spinner in ModifyActivity. Choosing the trailing
 * "自定义" opens a dialog from dialog_self_define. Its OK button (PhoneOkListener), cancel button
 * (PhoneCancelListener) and back-key cancel (SpinnerCancelListener) all share this listener's
 * adapter, PhoneEntry and spinner. Other choices set the entry's type, and for custom labels also
 * its label and duration.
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

/**
 * Built-in positions 0 to 6 give types 1 to 7 and user-added labels give type 8. The item "自定义"
 * opens the add dialog.
 */
final class PhoneSpinnerListener implements AdapterView.OnItemSelectedListener {
	final ModifyActivity activity;
	private final ArrayAdapter adapter;
	private final PhoneEntry entry;
	private final Spinner spinner;

	PhoneSpinnerListener(ModifyActivity modifyactivity, ArrayAdapter arrayadapter,
			PhoneEntry phoneentry, Spinner spinner1) {
		activity = modifyactivity;
		adapter = arrayadapter;
		entry = phoneentry;
		spinner = spinner1;
	}

	@Override
	public void onItemSelected(AdapterView adapterview, View view, int i,
			long l) {
		String s = (String) adapterview.getItemAtPosition(i);
		// This matches only when "自定义" is last. PhoneOkListener keeps it last after each
		// addition.
		if ("自定义".equals(s) && i == -1 + adapter.getCount()) {
			// Built on the activity because the dialog needs an activity window; the layout is
			// inflated with the application context.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				 View key_board = View.inflate(
				activity.getApplicationContext(),
				R.layout.dialog_self_define,null); EditText eText=(EditText)
				 key_board.findViewById(R.id.message_et); 
				 Button
				 ok=(Button)key_board.findViewById(R.id.bt_ok); 
				 Button
				 cal=(Button)key_board.findViewById(R.id.bt_cancle);
			final AlertDialog dialog = builder.create();
			dialog.setView(key_board, 0, 0, 0, 0);
			// i is the current index of "自定义"; PhoneOkListener stores i + 1 as the duration of the
			// new name.
			ok.setOnClickListener(new PhoneOkListener(this,eText,adapter,entry,i,dialog));
			cal.setOnClickListener(new PhoneCancelListener(this,spinner,entry,dialog));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// Sized after show(), once the dialog's window exists.
			ModifyActivity.setDialogSize(dialog);
			// Outside touches are disabled, so this runs on a back-key cancel and resets the
			// spinner like Cancel.
			dialog.setOnCancelListener(new SpinnerCancelListener(this,spinner,entry));

		} else if (i >= 7) {
			// 自定义名称类型：
			entry.setLabel(s);
			// Duration is the 1-based position of the custom label: position 7 stores 8.
			entry.setDuration(i + 1);
			// These three values match what PhoneOkListener writes, so a custom label ends the
			// same whether it was just created or picked again.
			entry.setType(8);
		} else {
			// 设置类型
			entry.setType(i + 1);
		}
	}

	public final void onNothingSelected(AdapterView adapterview) {
		// Only a short toast; the entry keeps its previous type.
		Toast.makeText(activity.getApplicationContext(), "没有选中", Toast.LENGTH_SHORT).show();
	}
}
