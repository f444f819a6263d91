/*
 * Handles messages for ModifyActivity on the handler's looper. Message code 1 sets the activity's
 * head photo to the contacts_big_photo drawable; any other code is ignored.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Handler;
import android.os.Message;

import com.taltevio.padmobilepstn.R;

final class ModifyHandler extends Handler {

	final ModifyActivity activity;

	ModifyHandler(ModifyActivity modifyactivity) {
		activity = modifyactivity;
	}

	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 1:
			activity.headPhoto
					.setImageResource(R.drawable.contacts_big_photo);
			break;
		}
	}
}
