/*
 * Watches BootService.talkStatus every 50 ms while statusWatchRunning holds, and tears down the
 * talkback screen when the call ends. Status 32, or a ringOnTimes count of 50 or more, cancels the
 * incoming talkback, stops the notification and service timer, resets call info, clears both watch
 * flags so HangupWatchThread stops too, and finishes the activity. Only the status 32 path clears
 * the static isActive.
 */
package com.taltevio.mobilepstn.activities;

import android.util.Log;

import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.utils.Logger;

/**
 * 监听通话状态线程，通话结束时关闭界面
 * **/
final class TalkStatusThread extends Thread {

    final HoldTalkback_activity activity;

    TalkStatusThread(HoldTalkback_activity hManIncomingActivity) {
        this.activity = hManIncomingActivity;
    }

    @Override
    public final void run() {
        super.run();

        // The flag is read fresh on each pass; HangupWatchThread also clears it when it hangs up.
        while (activity.statusWatchRunning) {
            Log.i("HoldTalkback_activity", "BootService.talk_status = " + BootService.talkStatus);

            // Status 32 is checked first, so when both conditions hold this branch runs and the
            // thread exits at once without sleeping.
            if (BootService.talkStatus == 32) {
                TalkbackCalled_activity.cancelIncomingTalkback();
                activity.stopNotification();
                BootService.stopSecondTimer();
                BootService.resetCallInfo();
                activity.statusWatchRunning = false;
                activity.hangupWatchRunning = false;
                Logger.debug("chenhao", activity.logPrefix + "手动挂断  停止通知");

                HoldTalkback_activity.isActive = false;
                activity.finish();

                activity.resetProperties();
                break;
            } else {
                // This does the same teardown, except that isActive is left as is and there is no
                // break. The loop ends on the next check, after one 50 ms sleep, because
                // statusWatchRunning is now false.
                if (BootService.ringOnTimes >= 50) {

                    TalkbackCalled_activity.cancelIncomingTalkback();
                    activity.statusWatchRunning = false;
                    activity.hangupWatchRunning = false;
                    activity.stopNotification();

                    BootService.stopSecondTimer();
                    BootService.resetCallInfo();
                    Logger.debug("chenhao", activity.logPrefix + "手动挂断  停止通知");

                    activity.finish();

                    activity.resetProperties();
                }

                try {
                    sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
