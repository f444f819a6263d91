/*
 * Import button handler. With at least one path chosen, it sets MainActivity.importAllowed, passes
 * vcfPaths to importContacts and closes the selection dialog. With none chosen, it shows a short
 * toast and leaves the dialog open.
 */
package com.taltevio.mobilepstn.activities;

import android.view.View;
import android.widget.Toast;

/**
 * 导入按钮的监听器
 */
final class ImportClickListener implements View.OnClickListener {

	final MainActivity mainActivity;

	ImportClickListener(MainActivity mainactivity) {
		mainActivity = mainactivity;
	}

	public final void onClick(View view) {
		if (mainActivity.vcfPaths.size() != 0) {
			MainActivity.importAllowed = true;
			mainActivity.importContacts(mainActivity.vcfPaths);
			mainActivity.importSelectDialog.cancel();
			return;
		} else {
			Toast.makeText(mainActivity.getApplicationContext(), "请选择要导入的文件", Toast.LENGTH_SHORT).show();
			return;
		}
	}
}
