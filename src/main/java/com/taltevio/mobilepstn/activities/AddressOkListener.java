/*
 * Confirms a custom label typed into the dialog. An empty name only shows a toast and leaves the
 * dialog open. Otherwise the name is added to the spinner's adapter and stored on the Address with
 * type 4 and a label id, and then the dialog closes.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.taltevio.mobilepstn.model.Address;

final class AddressOkListener implements
		android.view.View.OnClickListener {
	 final AddressSpinnerListener parent;
	private final EditText input;
	private final ArrayAdapter adapter;
	private final Address entry;
	private final int position;
	private final AlertDialog dialog;

	AddressOkListener(AddressSpinnerListener spinnerListener,
			EditText et, ArrayAdapter arrayadapter, Address address,
			int i,AlertDialog dialog1) {
		parent = spinnerListener;
		input = et;
		adapter=arrayadapter;
		entry=address;
		position=i;
		dialog=dialog1;
	}

	public final void onClick(View view) {
		// 获取输入的值，添加进去到Spinner里面
		String name=input.getText().toString();
		if(TextUtils.isEmpty(name)){
			Toast.makeText(parent.activity.context, "请输入名称", Toast.LENGTH_SHORT).show();
		}else{
			// Removing and re-adding "自定义" keeps it as the last item, which AddressSpinnerListener
			// requires before it opens this dialog; for example [..., "自定义"] becomes [..., name,
			// "自定义"].
			adapter.remove("自定义");
			adapter.add(name);
			adapter.add("自定义");
	
			entry.setLabel(name);
			entry.setType(4);
			// position is where "自定义" stood, and the new name now sits there, so the label id is
			// its 1-based position: position 5 stores 6.
			entry.setLabelId(position + 1);
			dialog.dismiss();
 		}
	}
}
