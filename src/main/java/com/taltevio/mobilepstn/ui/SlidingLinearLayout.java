/*
 * A LinearLayout that layout XML can declare through its (Context, AttributeSet) constructor, and
 * that leaves touch interception to the stock LinearLayout behaviour.
 */
package com.taltevio.mobilepstn.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SlidingLinearLayout extends LinearLayout {
	private float activePointer = -1;
	
	public SlidingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returns whatever LinearLayout decides, so children get touches exactly as in a plain
		// LinearLayout.
		return super.onInterceptTouchEvent(event);
	}
}
