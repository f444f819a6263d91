/*
 * Times out an incoming call screen whose ringing is no longer refreshed. A background thread adds
 * one to the shared BootService.ringOnTimes every 200 ms while the activity's activityAlive flag
 * holds. Once the count passes 10, the thread tears the call down once: it stops playback, clears
 * activityAlive, broadcasts RING_TIME_OUT, runs the activity's cleanup and line reset, and then
 * either logs the call or posts handler message 3. It then finishes the activity. The thread must
 * be started after construction, and it ends on timeout or when the activity clears activityAlive.
 */
package com.taltevio.mobilepstn.activities;

import android.content.Intent;

import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.service.VibratorHelper;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.mobilepstn.utils.PinyinConverter;

/**
 * 呼叫超时Thread
 */
final class CallTimeoutThread extends Thread {

	/**
	 * The activity whose activityAlive flag is the loop condition and whose player, handler,
	 * repository and call fields the teardown uses.
	 */
	final IncomingCall_activity callActivity;

	/**
	 * ringOnTimes is shared with BootService. It is zeroed here and again in run().
	 */
	public CallTimeoutThread(IncomingCall_activity incomingcall_activity) {
		super();
		callActivity = incomingcall_activity;
                BootService.ringOnTimes = 0;
	}

	/**
	 * Polls every 200 ms while the activity is alive. After ringOnTimes passes 10, about 2.2 s
	 * after it was last zeroed, the call times out once and the loop exits.
	 */
	public final void run() {
		super.run();
		BootService.ringOnTimes = 0;
		while (callActivity.activityAlive) {
			Logger.info("IncomingCall_activity", (new StringBuilder()).append("BootService.call_in_ringon_times ").append(BootService.ringOnTimes).toString());
			if (BootService.ringOnTimes <= 10) {

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Any other writer zeroing the counter between ticks restarts the count, so the
				// timeout fires only after 11 ticks with no reset in between.
				BootService.ringOnTimes = BootService.ringOnTimes + 1;
                                continue;
			}

			// The activity is stopped and vibration cancelled here only when phoneConnectStatus
			// equals 16; for other states the remaining teardown still runs.
			if (BootService.phoneConnectStatus == APP_STATE_ZIJI_CALLING) {
				callActivity.onStop();
				VibratorHelper.cancelVibrate(callActivity);
			}
			if (callActivity.currentPlayer != null) {
				callActivity.currentPlayer.stop();
			}
			callActivity.activityAlive = false;
			BootService.audioOpenCount = 0;
			Intent ringTimeoutIntent = new Intent();
			ringTimeoutIntent.setAction(RING_TIME_OUT);
			callActivity.sendBroadcast(ringTimeoutIntent);
                        callActivity.endCallCleanup();
                        IncomingCall_activity.resetLineState();
                        BootService.ringOnTimes = 0;
			// A record is added only when free storage exceeds the activity's minimum; otherwise
			// message 3 is posted instead. The converter is created on first use and kept on the
			// app object.
			if (IncomingCall_activity.getFreeStorageMb() > callActivity.minFreeStorageMb) {
				if (callActivity.myApp.phoneUtils == null)
					callActivity.myApp.phoneUtils = new PinyinConverter();
				String contactPinyin = callActivity.myApp.phoneUtils.toPinyin(callActivity.contactName);
				callActivity.callLogRepo.addRecord(callActivity.contactName, contactPinyin, callActivity.photoBytes, callActivity.phoneNumber, String.valueOf(callActivity.callStartTime), 0, 3);
			} else {
				callActivity.handler.sendEmptyMessage(3);
			}
			Logger.debug("lss", (new StringBuilder()).append(callActivity.logTag).append(" 停止响铃  isOpenProgram =  ").append(callActivity.isProgramOpen).toString());
			// When isProgramOpen is set, MainActivity is started with shouldReturnToMain set
			// before this activity finishes.
			if (callActivity.isProgramOpen) {
				IncomingCall_activity.shouldReturnToMain = true;
				Intent mainIntent = new Intent(callActivity, MainActivity.class);
				callActivity.startActivity(mainIntent);
			}
			callActivity.finish();
			break;
		}
	}

        /**
         * Compared with BootService.phoneConnectStatus in the timeout branch.
         */
        static final int APP_STATE_ZIJI_CALLING = 16;
        /**
         * Action of the broadcast sent when the call times out.
         */
        static final String RING_TIME_OUT = "com.seldevo.action.PSTN_CALL_TIME_OUT";
}
