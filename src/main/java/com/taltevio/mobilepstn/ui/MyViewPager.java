/*
 * ViewPager whose drag-to-swipe can be switched off, and whose own touch handling first dismisses
 * open dialogs.
 */
package com.taltevio.mobilepstn.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.taltevio.mobilepstn.contacts.DialPadRightFragment;
import com.taltevio.mobilepstn.utils.MiscUtils;

public class MyViewPager extends ViewPager {
	
	/**
	 * When false, onInterceptTouchEvent never claims a gesture, so children receive every touch
	 * and the pager cannot be dragged between pages.
	 */
	private boolean swipeEnabled = true;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
    }

	/**
	 * Keeps every page of the adapter alive, so each page builds its view, and sets its handlers,
	 * from the start. Called after setAdapter.
	 */
	public final void initPager() {
		setOffscreenPageLimit(getAdapter().getCount() - 1);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (swipeEnabled) {
			try {
		    	return super.onInterceptTouchEvent(event);
		    } catch (IllegalArgumentException ex) {
		        return false;
		    }
		} else {
			return false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MiscUtils.dismissDialog();
		if(DialPadRightFragment.talkbackDialog != null && DialPadRightFragment.talkbackDialog.isShowing()){
			DialPadRightFragment.dismissTalkbackDialog();
		}
		return super.onTouchEvent(event);
	}

}
