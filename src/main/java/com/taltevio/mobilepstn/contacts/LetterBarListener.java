/*
 * Scrolls the contact list to the section for a letter picked on the alphabetic bar and fetches
 * photos for up to 41 rows around it. It reaches the fragment through the ContactLoadTask that
 * created it. It then posts the position to the fragment's messageHandler as an empty message's
 * what value.
 */
package com.taltevio.mobilepstn.contacts;

import com.taltevio.mobilepstn.ui.ValueCallback;
import com.taltevio.mobilepstn.utils.Logger;

final class LetterBarListener implements ValueCallback {

    final ContactLoadTask task;

    LetterBarListener(ContactLoadTask task) {
        this.task = task;
    }

    public final void onValue(String value) {
    	
        // Only the first character of value is used; an empty value throws
        // StringIndexOutOfBoundsException.
        int selectPosition = this.task.fragment.adapter.findPositionByLetter(value.charAt(0));
        
        if (selectPosition != -1) {
            this.task.fragment.listView.setSelection(selectPosition);
            Logger.info("lsl", "快速bar的点击   position = " + selectPosition);
        }
        
        // Photo loading runs even when no letter matched: -1 falls to the lower branch, which
        // loads rows 0..19 when there are more than 19 rows, or all rows otherwise. Position 30 in
        // a 100-row list loads 10..50.
        if ((selectPosition - 20) > 0) {
            if ((this.task.fragment.contacts.size() - selectPosition) > 20) {
                for (int i = selectPosition - 20; i <= selectPosition + 20; i++) {
                	byte[] photo = this.task.fragment.contactManager.getEntryData(this.task.fragment.contacts.get(i).getId());
            		this.task.fragment.contacts.get(i).setPhoto(photo);
            	}
            }else {
                for (int i = selectPosition - 20; i < this.task.fragment.contacts.size(); i++) {
                	byte[] photo = this.task.fragment.contactManager.getEntryData(this.task.fragment.contacts.get(i).getId());
            		this.task.fragment.contacts.get(i).setPhoto(photo);
            	}
                
            }
        } else {
            if (this.task.fragment.contacts.size() > (selectPosition + 20)) {
                for (int i = 0; i <= selectPosition + 20; i++) {
                	byte[] photo = this.task.fragment.contactManager.getEntryData(this.task.fragment.contacts.get(i).getId());
            		this.task.fragment.contacts.get(i).setPhoto(photo);
            	}
                
               
            } else {
                for (int i = 0; i < this.task.fragment.contacts.size(); i++) {
                	byte[] photo = this.task.fragment.contactManager.getEntryData(this.task.fragment.contacts.get(i).getId());
            		this.task.fragment.contacts.get(i).setPhoto(photo);
            	}
            }
        }
        
        this.task.fragment.messageHandler.sendEmptyMessage(selectPosition);
    }
}
