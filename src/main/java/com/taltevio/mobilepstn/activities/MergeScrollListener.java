/*
 * Refreshes photos for MergeActivity. When scrolling settles, each contact in a window has its
 * photo read again by id, and the adapter is told to redraw. For long lists, the handler also
 * receives the first visible position as its message code.
 */
package com.taltevio.mobilepstn.activities;

import android.widget.AbsListView;

import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.utils.Logger;

/**
 * Once the list stops scrolling, this reloads contact photos from contactStore and then redraws the
 * list.
 */
final class MergeScrollListener implements AbsListView.OnScrollListener {
	final MergeActivity activity;

	MergeScrollListener(MergeActivity mergeactivity) {
		activity = mergeactivity;
	}

	public final void onScroll(AbsListView abslistview, int i, int j, int k) {
	}

	public final void onScrollStateChanged(AbsListView abslistview, int i) {
		switch (i) {
		// State 0 is SCROLL_STATE_IDLE, so photos are queried only after scrolling settles. Other
		// states do nothing.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			final int now_first=activity.listView
					.getFirstVisiblePosition();
		// 列表较长时只刷新首个可见位置前后各20条的头像
		if (activity.contacts.size() >= 41) {
			if(now_first-20>0){
				if(activity.contacts.size()>now_first+20){
					for(int index=now_first-20;index<=now_first+20;index++){
						activity.contacts.get(index).setPhoto(activity.contactStore.getEntryData(activity.contacts.get(index).getId()));
					}
				}else{
					for(int index=now_first-20;index<activity.contacts.size();index++){
						activity.contacts.get(index).setPhoto(activity.contactStore.getEntryData(activity.contacts.get(index).getId()));
					}
				}
			}else{
				if(activity.contacts.size()>now_first+20){
					for(int index=0;index<=now_first+20;index++){
						activity.contacts.get(index).setPhoto(activity.contactStore.getEntryData(activity.contacts.get(index).getId()));
					}
				}else{
					for(int index=0;index<activity.contacts.size();index++){
						activity.contacts.get(index).setPhoto(activity.contactStore.getEntryData(activity.contacts.get(index).getId()));
					}
				}
			}
			// Only long lists post now_first; shorter lists refresh every row and post nothing.
			activity.handler.sendEmptyMessage(now_first);
		} else {
			for(int index=0;index<activity.contacts.size();index++){
				activity.contacts.get(index).setPhoto(activity.contactStore.getEntryData(activity.contacts.get(index).getId()));
			}
		}
		activity.adapter.notifyDataSetChanged();
		Logger.debug("lsl", "执行 监听事件了没？？？");
		break;
		default:
		return;
		}
	}
}
