/*
 * Runs on its own thread while hangupWatchRunning holds, polling BootService.talkStatus and
 * counting passes. When the count reaches 120 with talkStatus 17, it clears both watch flags,
 * cancels the incoming talkback, stops the notification and the service timer, resets call info
 * and finishes the activity. Any read of status 20 restarts the count from zero.
 */
package com.taltevio.mobilepstn.activities;

import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.utils.Logger;

/**
 * 检测手动挂断通话
 * **/
final class HangupWatchThread extends Thread{
    /**
     * The number of loop passes, reset to 0 whenever talkStatus reads 20.
     */
    int count;

    final HoldTalkback_activity activity;

    HangupWatchThread(HoldTalkback_activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        super.run();
        // Each pass sleeps 250 ms twice, so count rises by about two per second.
        while (activity.hangupWatchRunning) {
            if (BootService.talkStatus == 20){
                count = 0;
            }

            try {
                Thread.sleep(250L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            // Hangup fires only after about 60 s with talkStatus at 17. Clearing statusWatchRunning
            // also ends TalkStatusThread.
            if (count >= 120 && (BootService.talkStatus == 17)) {
                activity.hangupWatchRunning = false;
                activity.statusWatchRunning = false;
                TalkbackCalled_activity.cancelIncomingTalkback();

                activity.stopNotification();

                BootService.stopSecondTimer();
                BootService.resetCallInfo();
                Logger.debug("chenhao", activity.logPrefix + "手动挂断  停止通知");

                HoldTalkback_activity.isActive = false;
                count = 0;
                activity.finish();

                activity.resetProperties();
                break;
            }

            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The count is raised after the threshold test, so a status 20 read at the top of the
            // next pass zeroes it before it is tested again.
            ++count;
        }
    }

}
