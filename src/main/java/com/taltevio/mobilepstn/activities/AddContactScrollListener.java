/*
 * Loads contact photos only when the contact list stops scrolling. On idle it takes the first
 * visible position and fetches photos from the activity's contactStore for a window of about 20
 * rows either side of that position, or for every row when the list has fewer than 41 contacts. It
 * writes each photo into the matching entry of the activity's contacts list and then tells the
 * adapter to redraw. It reads and changes the activity's package-visible fields directly, so the
 * list, store, handler and adapter must all be set before any scrolling starts.
 */
package com.taltevio.mobilepstn.activities;

import android.widget.AbsListView;

import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.utils.Logger;

/**
 * Fills contact photos lazily once the list comes to rest, so only rows near the visible area are
 * queried.
 */
final class AddContactScrollListener implements AbsListView.OnScrollListener {
    /*package*/ final AddContact_Activity activity;

    AddContactScrollListener(AddContact_Activity activity) {
        this.activity = activity;
    }

    // 当滑动时不做处理
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /*
     * SCROLL_STATE_IDLE 是当屏幕停止滚动时候
     * SCROLL_STATE_TOUCH_SCROLL 是当用户在以触屏的方式滚动屏幕并且手指仍然还在屏幕上
     * SCROLL_STATE_FLING 是当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 当屏幕停止滚动时，加载可见item前后的数据
                // Centre of the window. Example: with 100 contacts, first visible row 50 fetches
                // rows 30 to 70, row 90 fetches 70 to 99, and row 10 fetches 0 to 30.
                int nowItem = activity.contactListView.getFirstVisiblePosition();
                // 如果item较少，则可以一下子加载完成
                if (activity.contacts.size() >= 41) {
                    // Lower bound clamps to 0: a window start of 0 or less goes to the else
                    // branch, which starts at row 0.
                    if (nowItem - 20 > 0) {
                        // Upper bound: rows past the end of the list are cut off so that get(i)
                        // stays inside the list.
                        if (activity.contacts.size() > nowItem + 20) {
                            for (int i = nowItem - 20; i <= nowItem + 20; i++) {
                                activity.contacts.get(i).setPhoto(activity.contactStore.getEntryData(
                                        activity.contacts.get(i).getId()));
                            }
                        } else {
                            for (int i = nowItem - 20; i < activity.contacts.size(); i++) {
                                activity.contacts.get(i).setPhoto(activity.contactStore.getEntryData(
                                        activity.contacts.get(i).getId()));
                            }
                        }
                    } else {
                        if (activity.contacts.size() > nowItem + 20) {
                            for (int i = 0; i <= nowItem + 20; i++) {
                                activity.contacts.get(i).setPhoto(activity.contactStore.getEntryData(
                                        activity.contacts.get(i).getId()));
                            }
                        } else {
                            for (int i = 0; i < activity.contacts.size(); i++) {
                                activity.contacts.get(i).setPhoto(activity.contactStore.getEntryData(
                                        activity.contacts.get(i).getId()));
                            }
                        }
                    }
                    // Only the large-list path posts the first visible position to the activity's
                    // handler, as the message code; lists under 41 contacts send nothing.
                    activity.handler.sendEmptyMessage(nowItem);
                } else {
                    // With fewer than 41 contacts, every photo is fetched at once; for example, 30
                    // contacts fetch rows 0 to 29.
                    for (int i = 0; i < activity.contacts.size(); i++) {
                        activity.contacts.get(i).setPhoto(activity.contactStore.getEntryData(
                                activity.contacts.get(i).getId()));
                    }
                }
                // Runs on both paths after the photos are set, so the rows redraw with the
                // looked-up photos.
                activity.adapter.notifyDataSetChanged();
                Logger.debug("lsl", "执行 监听事件了没？？？");
                break;
            // Fling and touch scrolling do nothing; photos wait until the list is idle.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
        }
    }
}
