/*
 * On each timer run, sends a new what=1 message to HoldCall_activity.durationHandler, to be
 * handled on that handler's thread.
 */
package com.taltevio.mobilepstn.service;

import android.os.Message;

import com.taltevio.mobilepstn.activities.HoldCall_activity;

import java.util.TimerTask;

final class HoldCallTask extends TimerTask {
   HoldCallTask() {
   }

   @Override
   public final void run() {
      Message m = new Message();
      m.what = 1;
      HoldCall_activity.durationHandler.sendMessage(m);
   }
}
