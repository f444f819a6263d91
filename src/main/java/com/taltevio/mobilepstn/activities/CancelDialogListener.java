/*
 * Cancel listener that, when a dialog is cancelled, calls cancel on that same dialog interface.
 */
package com.taltevio.mobilepstn.activities;

import android.content.DialogInterface;

/**
 * 对话框取消监听器
 */
final class CancelDialogListener implements DialogInterface.OnCancelListener {

	final MainActivity mainActivity;

	CancelDialogListener(MainActivity mainactivity) {
		mainActivity = mainactivity;
	}

	public final void onCancel(DialogInterface dialogInterface) {
		dialogInterface.cancel();
	}
}
