/*
 * Handles message 1, sent by NotificationTimerTask on each timer tick, while notificationActive is
 * set: it adds one to timerStartValue and reposts notification id 2 with that count formatted as a
 * duration clock.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Handler;
import android.os.Message;

import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.utils.MiscUtils;
import com.taltevio.mobilepstn.utils.Logger;

/**
 * UI处理消息队列类
 * 在子线程中更新UI界面
 * **/
final class NotificationHandler extends Handler {

    final HoldCall_activity activity;

    NotificationHandler(HoldCall_activity activity) {
        this.activity = activity;
    }


    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Messages that arrive after notificationActive is cleared are dropped, so the counter
        // stops advancing.
        if (msg.what == 1 && activity.notificationActive){
            activity.timerStartValue += 1;
            Logger.debug("chenhao test", "notifiHandler notificationTime = " + activity.timerStartValue);
            activity.notification.setLatestEventInfo(activity, activity.notitext,
                                                     "当前通话(" + MiscUtils.formatDurationClock(activity.timerStartValue) + ")",
                                                     activity.pendingIntent);

            // With a null notification manager the notification object is still updated, but
            // nothing is posted.
            if (BootService.notificationMgr != null) {
                BootService.notificationMgr.notify(2,activity.notification);
                Logger.debug("HoldCall_activity.","notifiHandler 执行了.....");

            }
        }
    }
}
