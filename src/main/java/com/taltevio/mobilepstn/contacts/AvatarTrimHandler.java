/*
 * Frees the photo bytes of contacts more than 20 rows away from the row given in msg.what, so only
 * nearby rows keep avatars in memory.
 */
package com.taltevio.mobilepstn.contacts;

import android.os.Handler;
import android.os.Message;

import com.taltevio.mobilepstn.utils.Logger;

final class AvatarTrimHandler extends Handler{
	
	final ContactLeftFragment owner;
	AvatarTrimHandler(ContactLeftFragment fragment) {
		
		super();
		owner = fragment;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		int i = msg.what;
		// For what=25 rows 0–4 are cleared; with 100 contacts the next check clears rows 46–99.
		if(i - 20 > 0){
			for(int j =0; j<i-20 ; j++){
				owner.contacts.get(j).setPhoto(null);
			}
			Logger.info("lsl", "大于20个的头像清除");
		}
		if(owner.contacts.size() > (i+1+20)){
			for(int j = i+1+20; j<owner.contacts.size();j++){
				owner.contacts.get(j).setPhoto(null);
			}
			Logger.info("lsl", "小于20个时删除头像");
		}
		
	}
}
