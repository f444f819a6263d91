/*
 * Turns a broadcast carrying a phone number into an outgoing call. It checks the shared
 * BootService link and call state, connects the line and sends the number, then reports success or
 * failure back through BootService.
 */
package com.taltevio.mobilepstn.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltevio.mobilepstn.activities.IncomingCall_activity;
import com.taltevio.mobilepstn.contacts.DialPadRightFragment;

final class CallReceiver extends BroadcastReceiver {
    final BootService service;

    CallReceiver(BootService bootService) {
        service = bootService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored. An intent with a null action throws
        // NullPointerException here.
        if (intent.getAction().equals(service.warningAction)) {
            String phoneNumber = (String) intent.getCharSequenceExtra("phoneNumber");
            // Every failed check ends in sendCallFailed. This includes a prepare or send step
            // that does not return 1.
            if (BootService.controlLinkState == 1 && BootService.phoneConnectStatus != 1 && BootService.phoneConnectStatus != 16
                    && BootService.phoneConnectStatus != 3 && BootService.talkStatus != 17 && BootService.talkStatus != 20) {
                if (IncomingCall_activity.connectCall() == 1) {
                    if (DialPadRightFragment.sendPhoneNumber(phoneNumber) == 1) {
                        // On success, echo cancelling is turned on and audioEncState is set to 1,
                        // which PlaybackThread treats as its signal to stop, before the heartbeat
                        // starts.
                        BootService.echoCancelEnabled = true;
                        BootService.audioEncState = 1;
                        BootService.sendCallSucceeded(service);
                        service.startHeartbeat();
                        return;
                    }
                    BootService.sendCallFailed(service);
                    return;
                }
                BootService.sendCallFailed(service);
                return;
            }
            BootService.sendCallFailed(service);
        }
    }
}
