/*
 * Waits on its own thread for the other side's answer: every 10 ms it reads
 * BootService.takeHandsetOnlineStatus and reports the outcome to firstHandler as message 16, 17 or
 * 18. Each outcome also stops the hold-call notification.
 */
package com.taltevio.mobilepstn.activities;

import android.os.SystemClock;
import android.util.Log;

import com.taltevio.mobilepstn.service.BootService;

/**
 * 轮询对方的应答结果
 * **/
final class ResponsePollThread extends Thread {

    final HoldCall_activity activity;

    ResponsePollThread(HoldCall_activity activity) {
        this.activity = activity;
    }

    /**
     * Polls BootService.takeHandsetOnlineStatus every 10 ms until an answer arrives or stateFlag is cleared
     * elsewhere.
     */
    @Override
    public final void run() {
        super.run();
        int i = 0;

        // Setting the flag here means a false left over from an earlier poll does not stop this
        // one.
        activity.stateFlag = true;
        while (activity.stateFlag) {

            SystemClock.sleep(10L);

            i++;
            if (i > 200) { // 等待时间超过两秒（2000毫秒）
                activity.stateFlag = false;
                activity.firstHandler.sendEmptyMessage(18);
                activity.stopHoldCallNotification();
                continue;
            }

            int j = BootService.takeHandsetOnlineStatus();
            Log.i("yqw", "HoldCall_activity responseValue = " + j);

            // Result 1 also sends the switch request for the static selectedIndex and clears
            // isMonitoring, which ends StatusMonitorThread's loop.
            if (j == 1) { // 切换到手柄
                activity.sendSwitchRequest(HoldCall_activity.selectedIndex);
                activity.firstHandler.sendEmptyMessage(16);
                activity.isMonitoring = false;
                activity.stateFlag = false;
                activity.stopHoldCallNotification();
                continue;
            }

            // Any other result, including 0, keeps the loop polling until the 200-pass timeout.
            if (j == 2) {
                activity.firstHandler.sendEmptyMessage(17);
                activity.stateFlag = false;
                activity.stopHoldCallNotification();
            }
        }
    }

}
