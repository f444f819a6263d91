/*
 * Keeps MainActivity.vcfPaths in step with one row's check box. On each click, the row's displayed
 * name is used as the map key to find a path. That path is added when the box is checked, or
 * removed when it is unchecked.
 */
package com.taltevio.mobilepstn.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Map;

/**
 * 点击导入选框的监听器
 */
final class CheckedSelectListener implements View.OnClickListener {

	final MainActivity mainActivity;
	private final CheckBox checkBox;
	private final Map valueMap;
	private final TextView nameView;

	CheckedSelectListener(MainActivity mainactivity, CheckBox checkbox, Map map, TextView textview) {
		mainActivity = mainactivity;
		checkBox = checkbox;
		valueMap = map;
		nameView = textview;
	}

	public final void onClick(View view) {
		if (checkBox.isChecked()) {
			mainActivity.vcfPaths.add((String) valueMap.get(nameView.getText().toString()));
			return;
		}
		// Removal happens only if the path is present, so unchecking an entry that was never added
		// does nothing.
		if (mainActivity.vcfPaths.contains(valueMap.get(nameView.getText().toString())))
			mainActivity.vcfPaths.remove(valueMap.get(nameView.getText().toString()));
	}
}
