/*
 * Counts timer runs; on the 21st and any later run it hangs up the call, turns echo cancelling off
 * and cancels the service's heartbeatTimer.
 */
package com.taltevio.mobilepstn.service;

import com.taltevio.mobilepstn.activities.IncomingCall_activity;

import java.util.TimerTask;

final class CallTimeoutTask extends TimerTask {
    int ticks;
    final BootService service;

    CallTimeoutTask(BootService bootService) {
        service = bootService;
    }

    @Override
    public final void run() {
        ticks++;
        if (ticks > 20) {
            IncomingCall_activity.hangUpCall();
            BootService.echoCancelEnabled = false;
            service.heartbeatTimer.cancel();
        }
    }
}
