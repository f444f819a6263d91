/*
 * Confirms a custom name for a LabeledValue. An empty name shows a toast and keeps the dialog
 * open. Otherwise the name is inserted into the spinner's adapter and stored with type 5, and the
 * dialog closes.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.taltevio.mobilepstn.model.LabeledValue;

 final class CustomNameOkListener implements
		android.view.View.OnClickListener {
	 final ContactSpinnerListener parent;
	private final EditText input;
	private final ArrayAdapter adapter;
	private final LabeledValue entry;
	private final int position;
	private final AlertDialog dialog;

	CustomNameOkListener(ContactSpinnerListener spinnerListener,
			EditText et, ArrayAdapter arrayadapter, LabeledValue labeledvalue,
			int i,AlertDialog dialog1) {
		parent = spinnerListener;
		input = et;
		adapter=arrayadapter;
		entry=labeledvalue;
		position=i;
		dialog=dialog1;
	}

	public final void onClick(View view) {
		// 获取输入的值，添加进去到Spinner里面
		String name=input.getText().toString();
		if(TextUtils.isEmpty(name)){
			// The activity is reached through the spinner listener's parent field.
			Toast.makeText(parent.parent.context, "请输入名称", Toast.LENGTH_SHORT).show();
		}else{
			// "自定义" is moved back to the end so that ContactSpinnerListener can still open the
			// dialog from it; the new name takes the slot "自定义" held.
			adapter.remove("自定义");
			adapter.add(name);
			adapter.add("自定义");
	
			entry.setLabel(name);
			entry.setType(5);
			// position is the old index of "自定义", which now holds the new name, so the stored
			// value is its 1-based position, matching the custom branch of ContactSpinnerListener.
			entry.setDuration(position + 1);
			dialog.dismiss();
 		}
	}
}
