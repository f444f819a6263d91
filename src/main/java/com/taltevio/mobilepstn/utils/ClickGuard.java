/*
 * Four separate throttles, each with its own static timestamp, report whether a call came too soon
 * after the previous call of the same kind. Every call stores the current time whether or not it
 * counts as a repeat, so a steady stream of calls keeps being reported. The windows are 3000,
 * 1000, 4000 and 200 ms.
 */
package com.taltevio.mobilepstn.utils;

import android.view.View;

public final class ClickGuard {
	private static long lastGeneralTime = 0;
	private static long lastViewTime = 0;
	private static long lastFlagTime = 0;
	private static long lastFastTime = 0;
	private static View lastView = null;

	public static boolean isRapidClick() {
		boolean flag = true;
		long currentTime = System.currentTimeMillis();
		// Calls at 0, 2000 and 4500 ms give false, true, true, because each gap is measured from
		// the previous call and not from the last accepted one.
		if (currentTime - lastGeneralTime < 3000) {
			lastGeneralTime = currentTime;
		} else {
			flag = false;
			lastGeneralTime = currentTime;
		}
		return flag;
	}

	public static boolean isRepeatViewClick(View v) {
		boolean flag = true;
		long currentTime = System.currentTimeMillis();
		// A different view returns false and becomes the tracked view, so alternating between two
		// views is never reported.
		if ((lastView == v) && (currentTime - lastViewTime < 1000)) {
			lastViewTime = currentTime;
		} else {
			flag = false;
			lastViewTime = currentTime;
			lastView = v;
		}
		return flag;
	}

	public static boolean isRepeatFlag(boolean flag) {
		boolean result = true;
		long currentTime = System.currentTimeMillis();
		// A false flag returns false but still restarts the 4000 ms window.
		if (flag && currentTime - lastFlagTime < 4000) {
			lastFlagTime = currentTime;
		} else {
			result = false;
			lastFlagTime = currentTime;
		}
		return result;
	}
	
	public static boolean isFastClick() {
        boolean flag = true; 
        long currentTime = System.currentTimeMillis(); 
        if (currentTime - lastFastTime < 200) {   
            lastFastTime = currentTime; 
        } else { 
        	flag = false;
        	lastFastTime = currentTime;
        } 
        return flag; 
    }
}
