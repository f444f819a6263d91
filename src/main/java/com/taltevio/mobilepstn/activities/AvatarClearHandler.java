/*
 * Frees contact photos outside a 41-entry window around the position carried in message.what; for
 * example, what=50 clears indices 0 to 29 and 71 onward, keeping 30 to 70.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Handler;
import android.os.Message;

import com.taltevio.mobilepstn.utils.Logger;

final class AvatarClearHandler extends Handler{
	final MergeActivity activity;

	AvatarClearHandler(MergeActivity act){
		activity = act;
	}

	@Override
	public final void handleMessage(Message message){
		super.handleMessage(message);
		int tag = message.what;
		if(tag-20>0){
			for(int i=0;i<tag-20;i++){
				activity.contacts.get(i).setPhoto(null);
				
			}
			Logger.info("lsl", "大于20个的头像清除");
		}
		// Entries past the window are cleared only when the list reaches beyond tag+20.
		if(activity.contacts.size()>tag+1+20){
			for(int j = tag+1+20;j<activity.contacts.size();j++){
				activity.contacts.get(j).setPhoto(null);
			}
			Logger.info("lsl", "小于20个时删除头像");
		}else{
			return;
		}

	}
}
