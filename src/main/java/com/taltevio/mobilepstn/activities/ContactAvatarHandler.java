/*
 * Frees contact photos outside a window around a position in activity.contacts, where message.what
 * gives the position. Entries more than 20 before it or more than 20 after it have their photos
 * set to null.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Handler;
import android.os.Message;

import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.utils.Logger;

/**
 * 处理联系人头像的Handler
 */
final class ContactAvatarHandler extends Handler {

	final AddContact_Activity activity;

	ContactAvatarHandler(AddContact_Activity addcontact_activity) {
		activity = addcontact_activity;
	}

	public final void handleMessage(Message message) {
		super.handleMessage(message);
		int i = message.what;
		// Example: what = 30 clears indices 0 to 9, and with 60 contacts also clears indices 51 to
		// 59.
		if (i - 20 > 0) {
			for (int j = 0; j < i - 20; j++)
				activity.contacts.get(j).setPhoto(null);

			Logger.info("lsl", "大于20个的头像清除");
		}
		if (activity.contacts.size() <= i + 1 + 20)
			return;
		for (int k = i + 1 + 20; k < activity.contacts.size(); k++)
			activity.contacts.get(k).setPhoto(null);

		Logger.info("lsl", "小于20个时删除头像");
	}
}
