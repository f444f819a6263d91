/*
 * Waits half a second, then leaves the end-call screen for the hold-call screen in dialing mode.
 * It passes along the contact id, name, photo bytes and number held on the EndCall_activity and
 * sets the static call-in-progress flag.
 */
package com.taltevio.mobilepstn.activities;

import android.content.Intent;

import com.taltevio.mobilepstn.utils.Logger;

final class EndCallJumpRunnable
    implements Runnable
{

    EndCallJumpRunnable(EndCall_activity endcall_activity)
    {
        activity = endcall_activity;
    }

    public final void run()
    {
        try
        {
            // The pause blocks whichever thread runs this. An interrupt only prints its trace, and
            // the jump still goes ahead.
            Thread.sleep(500L);
        }
        catch (InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
        Logger.debug("zs", (new StringBuilder(String.valueOf(activity.tag))).append(" 500\u6BEB\u79D2 \u7ED3\u675F,\u8DF3\u8F6C\u754C\u9762\u4E2D ...").append(activity.endCallTimeNum).toString());
        // The extras are read from the activity's fields after the pause, so they reflect any
        // changes made during it.
        Intent intent = new Intent(activity, HoldCall_activity.class);
        intent.putExtra("isdialing", true);
        intent.putExtra("contactId", activity.contactId);
        intent.putExtra("name", activity.contactName);
        intent.putExtra("photo", activity.photoBytes);
        intent.putExtra("phone_number", activity.phoneNumber);
        activity.startActivity(intent);
        // The flag is set before this screen finishes, right after the new screen is requested.
        HoldCall_activity.callInProgress = true;
        activity.finish();
        Logger.debug("zs", (new StringBuilder(String.valueOf(activity.tag))).append(" 跳转界面结束...").append(activity.endCallTimeNum).toString());
    }

    final EndCall_activity activity;
}
