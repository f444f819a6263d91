/*
 * Handles message 1 from TalkbackTimerTask while notifyRunning is set: it adds one to
 * notifyElapsed and reposts notification id 2 with displayName and the elapsed count shown as a
 * duration clock.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Handler;
import android.os.Message;

import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.utils.MiscUtils;

/**
 * UI处理消息队列类
 * 用于在子线程中更新UI界面
 * **/
final class TalkbackNotificationHandler extends Handler {

    final HoldTalkback_activity activity;

    TalkbackNotificationHandler(HoldTalkback_activity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Once notifyRunning is cleared, late timer messages are ignored and the count freezes.
        if ((msg.what == 1) && (activity.notifyRunning)) {
            activity.notifyElapsed += 1;
            activity.notification.setLatestEventInfo(activity, activity.displayName,
                    "当前通话(" + MiscUtils.formatDurationClock(activity.notifyElapsed) + ")",
                    activity.notifyIntent);
            // With no notifyManager the notification object is still updated, but it is not
            // posted.
            if (BootService.notifyManager != null) {
                BootService.notifyManager.notify(2, activity.notification);
            }
        }
    }
}
