/*
 * Timer task that posts message 1 to the activity's notificationHandler on each run, so the
 * notification update happens on that handler's thread.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Message;

import java.util.TimerTask;

/**
 * 通话通知更新显示内容定时器线程类
 * **/
final class NotificationTimerTask extends TimerTask {

    final HoldCall_activity activity;

    NotificationTimerTask(HoldCall_activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        Message msg = new Message();
        msg.what = 1;
        activity.notificationHandler.sendMessage(msg);
    }
}
