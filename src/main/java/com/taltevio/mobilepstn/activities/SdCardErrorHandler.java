/*
 * Handler that shows a short SD card unavailable toast on the main activity for message 1010 and
 * ignores every other code.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 提示SD卡不可用的Handler
 */
final class SdCardErrorHandler extends Handler {

	final MainActivity mainActivity;

	SdCardErrorHandler(MainActivity mainactivity) {
		mainActivity = mainactivity;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;

		case 1010:
			Toast.makeText(mainActivity, "SD卡不可用，请检查其状态", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
