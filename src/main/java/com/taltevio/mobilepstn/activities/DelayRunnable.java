/*
 * Waits while the activity's hasStroke flag stays set; after 50 sleeps of 20 ms it posts message 9
 * to firstHandler and clears hasStroke, which ends the loop.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Message;
import android.os.SystemClock;

/**
 * 延时线程类
 * 标志持续约1秒后向界面发送消息9
 * **/
final class DelayRunnable implements Runnable {

    final HoldCall_activity activity;

    DelayRunnable(HoldCall_activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        int j = 0;
        // If hasStroke is cleared elsewhere before the 50th pass, the loop exits and no message is
        // sent.
        while (activity.hasStroke) {

            SystemClock.sleep(20L);

            j++;
            if (j == 50) { // 约1秒
                activity.pendingMessage = Message.obtain();
                activity.pendingMessage.what = 9;
                activity.firstHandler.sendMessage(activity.pendingMessage);
                activity.hasStroke = false;
            }
        }
    }


}
