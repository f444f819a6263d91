/*
 * Starts EndCall_activity from the hold-call activity, passing the contact id, name, photo bytes,
 * phone number and locale (as "address") in intent extras.
 */
package com.taltevio.mobilepstn.activities;

import android.content.Intent;

import com.taltevio.mobilepstn.utils.Logger;

final class OpenEndCallRunnable implements Runnable {


    final HoldCall_activity activity;

    OpenEndCallRunnable(HoldCall_activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() { // 跳转运行方法
        // 跳转到通话结束显示页面
        Intent localIntent = new Intent(activity, EndCall_activity.class);
        localIntent.putExtra("id", activity.contactId);
        System.out.println(activity.logTag + " lian xi ren de id = " + activity.contactId);
        localIntent.putExtra("contactName", activity.contactName);
        localIntent.putExtra("photoBytes", activity.photoBytes);
        localIntent.putExtra("phone_number", activity.phoneNumber);
        // recLen is read from the static recordLength, which is shared across instances, not from
        // a field of this activity.
        localIntent.putExtra("recLen", HoldCall_activity.recordLength);
        localIntent.putExtra("address", activity.locale);

        activity.startActivity(localIntent);
        Logger.debug("chh", "执行跳转界面操作了");

    }
}
