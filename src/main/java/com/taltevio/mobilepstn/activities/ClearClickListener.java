/*
 * Cancel button handler: closes the import selection dialog and empties both the found VCF file
 * list and the chosen path list.
 */
package com.taltevio.mobilepstn.activities;

import android.view.View;

/**
 * 取消按钮的监听器
 */
final class ClearClickListener implements View.OnClickListener {

	final MainActivity mainActivity;

	ClearClickListener(MainActivity mainactivity) {
		mainActivity = mainactivity;
	}

	public final void onClick(View view) {
		mainActivity.importSelectDialog.cancel();
		mainActivity.vcfFiles.clear();
		mainActivity.vcfPaths.clear();
	}
}
