/*
 * Counts timer ticks on an EndCall_activity. On the second tick it makes the dialing,
 * find-contacts and save-contacts areas unclickable, and on the third it returns to the main
 * screen.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Looper;

import java.util.TimerTask;

import com.taltevio.mobilepstn.utils.Logger;

final class EndCallTimerTask extends TimerTask
{

	public final void run()
	{
		// The ticks change views and leave the screen, so each one runs again on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			activity.runOnUiThread(this);
			return;
		}
		// The count lives on the activity, so it carries across ticks. From 0, three ticks give 1,
		// 2 and 3.
		activity.endCallTimeNum += 1;
		Logger.debug("zs", (new StringBuilder(String.valueOf(activity.tag))).append(" endCallTimeNum = ").append(activity.endCallTimeNum).toString());
		if (activity.endCallTimeNum == 2)
		{
			activity.dialingLayout.setClickable(false);
			activity.findContactsLayout.setClickable(false);
			activity.saveContactsLayout.setClickable(false);
		}
		// The checks use ==, so ticks after the third do nothing more.
		if (activity.endCallTimeNum == 3)
			activity.returnToMain();
	}

	EndCallTimerTask(EndCall_activity endcall_activity)
	{
		activity = endcall_activity;
	}

	final EndCall_activity activity;
}
