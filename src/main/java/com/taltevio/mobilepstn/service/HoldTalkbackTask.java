/*
 * On each timer run, sends a new what=1 message to HoldTalkback_activity.uiHandler, to be handled
 * on that handler's thread.
 */
package com.taltevio.mobilepstn.service;

import android.os.Message;

import com.taltevio.mobilepstn.activities.HoldTalkback_activity;

import java.util.TimerTask;

final class HoldTalkbackTask extends TimerTask {
    HoldTalkbackTask() {
    }

    @Override
    public final void run() {
        Message m = new Message();
        m.what = 1;
        HoldTalkback_activity.uiHandler.sendMessage(m);
    }
}
