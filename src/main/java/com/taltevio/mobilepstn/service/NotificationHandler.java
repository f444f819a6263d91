/*
 * Shows the base connection state in the status bar from the messages it receives: 16 means
 * connected, 17 means disconnected, and other codes are ignored. Both cases reuse the service's
 * single Notification object and its title, text and intent fields, so each case overwrites what
 * the other set. The connected notice uses id 0 and the disconnected one uses id 1. Each case
 * cancels the other's id first, so only one of the two stays shown.
 */
package com.taltevio.mobilepstn.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.padmobilepstn.R;

import java.io.IOException;

final class NotificationHandler extends Handler {
    final BootService service;

    NotificationHandler(BootService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message m) {
        switch (m.what) {
            // Message 16 means connected. encryptRequestFrame is written first. A failed write is only
            // logged, and the notice still changes.
            case 16:
                try {
                    BootService.controlOut.write(BootService.encryptRequestFrame, 0, BootService.encryptRequestFrame.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                service.notifyMgr.cancel(1);
                service.notifyTitle = "连接base状态";
                service.notifyText = "与base连接成功";
                // Tapping the connected notice goes to the home screen, while the disconnected
                // notice below opens MainActivity.
                service.alarmIntent = new Intent("android.intent.action.MAIN");
                service.alarmIntent.addCategory("android.intent.category.HOME");
                service.alarmPendingIntent = PendingIntent.getActivity(service, 0, service.alarmIntent, 0);
                service.notification.icon = R.drawable.connection_normal;
                service.notification.tickerText = "与base连接成功";
                service.notification.when = 0;
                // Flag 2 is Notification.FLAG_ONGOING_EVENT and 32 is FLAG_NO_CLEAR, so the notice
                // cannot be swiped away. ORing keeps any flags already set on the shared object.
                service.notification.flags |= 2;
                service.notification.flags |= 32;
                service.notification.setLatestEventInfo(service.notifyContext, service.notifyTitle, service.notifyText, service.alarmPendingIntent);
                service.notifyMgr.notify(0, service.notification);
                return;
            case 17:
                // isRunning is cleared only when the phone link status is also 0; otherwise it is
                // left as it was.
                if (BootService.phoneConnectStatus == 0) {
                    BootService.isRunning = false;
                }
                service.notifyMgr.cancel(0);
                service.notifyTitle = "连接base状态";
                service.notifyText = "与base断开连接，请开启网络连接base";
                service.alarmIntent = new Intent(service, MainActivity.class);
                service.alarmPendingIntent = PendingIntent.getActivity(service, 0, service.alarmIntent, 0);
                service.notification.icon = R.drawable.disconnection;
                service.notification.tickerText = "与base断开连接";
                service.notification.when = 0;
                service.notification.flags |= 2;
                service.notification.flags |= 32;
                service.notification.setLatestEventInfo(service.notifyContext, service.notifyTitle, service.notifyText, service.alarmPendingIntent);
                service.notifyMgr.notify(1, service.notification);
                return;
            default:
                return;
        }
    }
}
