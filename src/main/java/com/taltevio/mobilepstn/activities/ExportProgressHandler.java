/*
 * Updates the export progress dialog on the main thread: message 333 sets its maximum and shows
 * count and whole-number percent, while 222 sets the current progress.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Handler;
import android.os.Message;

import java.text.NumberFormat;

/**
 * 进度条加载
 * 
 * 
 */
final class ExportProgressHandler extends Handler {
	final MainActivity activity;

	ExportProgressHandler(MainActivity act) {
		activity = act;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		// 设置进度条最大进度值

		case 333:

			// ExportTask clears both formats before showing the dialog, so the text appears only
			// once the total is known.
			activity.loadingDialog.setProgressNumberFormat("%1d/%2d");
			NumberFormat numberFormat = NumberFormat.getPercentInstance();
			numberFormat.setMaximumFractionDigits(0);

			activity.loadingDialog.setProgressPercentFormat(numberFormat);
			activity.loadingDialog.setMax((Integer) message.obj);

			break;

		case 222: // 增加进度
			activity.loadingDialog.setProgress((Integer) message.obj);
			break;

		}
	}
}
