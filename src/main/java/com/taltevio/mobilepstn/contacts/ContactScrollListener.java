/*
 * Ties photo loading to scrolling. Every scroll callback dismisses the shared dialog through
 * MiscUtils. When scrolling stops, photos are fetched from contactManager for rows near the first
 * visible one and the adapter is refreshed. For lists of 41 or more rows, the first visible
 * position is also posted to the fragment's messageHandler as an empty message's what value.
 */
package com.taltevio.mobilepstn.contacts;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.mobilepstn.utils.MiscUtils;

final class ContactScrollListener implements OnScrollListener {

    final ContactLeftFragment fragment;

    ContactScrollListener(ContactLeftFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * AbsListView calls this repeatedly while a list scrolls, so the dismiss runs many times per
     * gesture.
     */
    public final void onScroll(AbsListView absListView, int firstVisualItem, int visualItemCount, int totalItem) {
    	MiscUtils.dismissDialog();
    }

    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
            	int firstPosition = this.fragment.listView.getFirstVisiblePosition();
            	// small lists get all photos, larger ones only the 20 rows around the visible position
            	if(this.fragment.contacts.size() < 41){
            		for(int i = 0; i < this.fragment.contacts.size(); i++){
            			byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(i).getId());
	            		this.fragment.contacts.get(i).setPhoto(photo);
	            	}
            	}else{
	            	// The window covers up to 41 rows around the first visible row. In a 100-row
	            	// list, first row 30 loads 10..50, first row 8 loads 0..28 and first row 90
	            	// loads 70..99.
	            	if((firstPosition - 20) > 0){
	            		if(this.fragment.contacts.size() > (firstPosition + 20)){
	            			for(int i = firstPosition - 20; i <= firstPosition + 20; i++){
			            		byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(i).getId());
			            		this.fragment.contacts.get(i).setPhoto(photo);
			            	}
	            		}else{
	            			for(int i = firstPosition - 20; i < this.fragment.contacts.size(); i++){
			            		byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(i).getId());
			            		this.fragment.contacts.get(i).setPhoto(photo);
			            	}
	            		}
	            	}else{
	            		if(this.fragment.contacts.size() > (firstPosition + 20)){
	            			for(int i = 0; i <= firstPosition + 20; i++){
			            		byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(i).getId());
			            		this.fragment.contacts.get(i).setPhoto(photo);
			            	}
	            		}else{
	            			for(int i = 0; i < this.fragment.contacts.size(); i++){
			            		byte[] photo = this.fragment.contactManager.getEntryData(this.fragment.contacts.get(i).getId());
			            		this.fragment.contacts.get(i).setPhoto(photo);
			            	}
	            		}
	            	}
            		this.fragment.messageHandler.sendEmptyMessage(firstPosition);
            	}
            	// The refresh runs for both list sizes, so newly set photos appear.
            	this.fragment.adapter.notifyDataSetChanged();
            	
            	Logger.debug("lsl", "执行 监听事件了没？？？");
                break;

            default:
                break;
            
        }
    }
}
