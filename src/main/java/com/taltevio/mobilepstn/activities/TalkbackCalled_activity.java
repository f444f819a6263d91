/*
 * Full-screen incoming talkback screen. onCreate shows the caller name, switches BootService into
 * call audio mode and starts a looping ringtone unless muted. It also vibrates, starts a
 * TalkbackCallMonitorThread, disables a locked keyguard and wakes the screen. The answer, hang-up
 * and mute buttons drive static state in BootService (talkStatus, talkStateA/B/D, pendingCount,
 * controlOut) through static helpers. Those helpers write frames to controlOut, then sleep before
 * reading the counters. A successful answer opens HoldTalkback_activity and hang-up sends the
 * on-hook frame. onStop posts ongoing notification 2, which onStart cancels; onDestroy releases
 * the wake lock and players and, unless answered, the keyguard lock.
 */
package com.taltevio.mobilepstn.activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.service.VibratorHelper;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.mobilepstn.utils.MiscUtils;
import com.taltevio.padmobilepstn.R;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 来电对讲Activity
 */
public class TalkbackCalled_activity extends Activity implements View.OnClickListener {

	String tag = "TalkbackCalled_activity";

	/**
	 * Static so the static helpers can reach it. Answer, hang-up and cancelIncomingTalkback set it
	 * to null after cancelling, which also stops onStop from posting the notification again.
	 */
	private static NotificationManager notificationManager;
	private static Notification notification;
	private static PendingIntent pendingIntent;

	/**
	 * Static so a lock disabled by one instance can be re-enabled and cleared by hang-up, or by
	 * onDestroy when the call was not answered.
	 */
	public static KeyguardManager.KeyguardLock keyguardLock;
	public static boolean isOnScreen = false; // 来电对讲界面是否显示

	ImageButton muteButton, answerButton, hangupButton;
	ImageView photoView;
	TextView numberText;
	Intent intent;
	String remoteIp = "", remoteName = "";

	Context context;
	TalkbackCallMonitorThread monitorThread = null;
	/**
	 * answered decides in onDestroy whether the keyguard is re-enabled and whether audio mode is
	 * restored.
	 */
	boolean answered, ringing = true;
	String extraText = "";
	/**
	 * 0 means the ringtone is audible and 1 means muted. BootService.talkbackRingMuted carries the muted
	 * state across instances.
	 */
	int muteState = 0;

	/**
	 * Each guard lets its button act once; both are cleared after the first press, whatever the
	 * result.
	 */
	private boolean canAnswer = true;
	private boolean canHangup = true;
	PowerManager.WakeLock wl = null;

	public AudioManager audioManager = null;
	Uri ringtoneUri;
	MediaPlayer ringtonePlayer;

	/**
	 * Holds whatever startRingtone last returned, so it is null when muted from the start or when
	 * the ringtone could not be prepared.
	 */
	MediaPlayer mutePlayer;

	int ringIdleTicks;
	
	MiscUtils callStateHelper = new MiscUtils();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ib_mute: {

			if (muteState == 0) {
				if (mutePlayer != null) {
					mutePlayer.stop();
				}
				muteState = 1;
				handler.sendEmptyMessage(1);
				BootService.talkbackRingMuted = true;
			} else {
				// The first player, started in onCreate, is released before the ring moves on
				// to ringtonePlayer.
				if (mutePlayer != null && mutePlayer != ringtonePlayer) {
					mutePlayer.release();
				}
				mutePlayer = startRingtone();
				muteState = 0;
				handler.sendEmptyMessage(2);
				BootService.talkbackRingMuted = false;
			}

			break;
		}
		case R.id.ib_answer: {
			if (canAnswer) {

				// Answer path: the notification is cancelled and vibration and ringtone stop
				// first. connectTalkback then blocks this thread for 100 ms, plus the socket
				// connect and another 800 ms of sleeps when the connect succeeds.
				BootService.resetCallFlags();
				cancelNotification();
				notificationManager = null;
				answered = true;
				VibratorHelper.cancelVibrate(this);
				if (mutePlayer != null) {
					mutePlayer.stop();
				}
				int result = connectTalkback();
				// Only a live talkback (result 1) keeps the call audio mode; every other result
				// restores it.
				if (result != 1) {
					BootService.restoreAudioMode();
				}

				// -4 and -3 finish the screen. -2, -1 and 2 to 5 only show a toast and leave it
				// open, though canAnswer then blocks a second answer.
				switch (result) {
				case -4: {
					Toast.makeText(context, "未知错误,无法接听对讲!", 3000).show();
					finish();
					break;
				}
				case -3: {
					Toast.makeText(context, "创建流设备失败,无法进行对讲,请检查网络!", Toast.LENGTH_LONG).show();
					finish();

					break;
				}
				case -2: {
					Toast.makeText(context, "未知错误,应用异常", Toast.LENGTH_LONG).show();
					break;
				}
				case -1: {
					Toast.makeText(context, "没有对讲", Toast.LENGTH_LONG).show();
					break;
				}
				case 1: {
					isOnScreen = false;
					ringing = false;

					Toast.makeText(context, "对讲建立成功", Toast.LENGTH_SHORT).show();

					// Remote IP and name pass on to HoldTalkback_activity, with isdialing false.
					Intent intent = new Intent(this, HoldTalkback_activity.class);
					intent.putExtra("remote_ip", remoteIp);
					intent.putExtra("remote_name", remoteName);
					intent.putExtra("isdialing", false);

					startActivity(intent);

					finish();
					break;
				}
				case 2: {
					Toast.makeText(context, "设备信息错误", Toast.LENGTH_SHORT).show();
					break;
				}
				case 3: {
					Toast.makeText(context, "子机不在线", Toast.LENGTH_SHORT).show();
					break;
				}
				case 4: {
					Toast.makeText(context, "线路忙", Toast.LENGTH_SHORT).show();
					break;
				}

				case 5: {
					Toast.makeText(context, "未插电话线", Toast.LENGTH_SHORT).show();
					break;
				}
				}
				
				canAnswer = false;
			}
			break;
		}
		case R.id.ib_hangup: {
			// Hang-up restores audio mode and re-enables the keyguard before sending the on-hook
			// frame. Only the 1 and -1 cases are needed, because sendOnHook returns nothing else.
			if (canHangup) {
				answered = false;
				int result;
				BootService.resetCallFlags();
				cancelNotification();
				notificationManager = null;

				BootService.restoreAudioMode();

				if (keyguardLock != null) {
					keyguardLock.reenableKeyguard();
					keyguardLock = null;
				}
				
				ringing = false;

				VibratorHelper.cancelVibrate(this);
				if (mutePlayer != null) {
					mutePlayer.stop();
				}
				result = sendOnHook();
				switch (result) {
				case 1:
					Toast.makeText(context, "对讲结束!", Toast.LENGTH_SHORT).show();
					break;

				case -1:
					Toast.makeText(context, "对讲异常结束!", Toast.LENGTH_SHORT).show();
					break;
				}

				finish();
				isOnScreen = false;
				canHangup = false;
			}
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature is requested before setContentView, since Android rejects window
		// features requested after content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.talkback_called);

		answered = false;

		isOnScreen = true;

		context = this;

		MiscUtils.stopPlayback();
		
		// The static manager and notification are rebuilt for each instance; onStop fills in and
		// posts the notification.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();

		numberText = (TextView) findViewById(R.id.tv_number);

		answerButton = (ImageButton) findViewById(R.id.ib_answer);
		hangupButton = (ImageButton) findViewById(R.id.ib_hangup);
		muteButton = (ImageButton) findViewById(R.id.ib_mute);
		photoView = (ImageView) findViewById(R.id.iv_photo);
		answerButton.setOnClickListener(this);
		hangupButton.setOnClickListener(this);
		muteButton.setOnClickListener(this);

		Logger.debug("dev test", tag + "onCreate()" + "  BootService.isMute = " + BootService.talkbackRingMuted);
		// When a mute is still active, the click runs the mute branch with muteState 0. That stops
		// any player, sets muteState to 1 and keeps talkbackRingMuted true.
		if (BootService.talkbackRingMuted) {
			muteState = 0;
			muteButton.performClick();
		}

		intent = getIntent();

		remoteIp = intent.getStringExtra("remote_ip");

		// A stored BootService.talkbackName takes priority over the intent extra. "未知号码" is used
		// only when both are empty.
		if (TextUtils.isEmpty(BootService.talkbackName)) {
			remoteName = intent.getStringExtra("remote_name");
			if (TextUtils.isEmpty(remoteName)) {
				remoteName = "未知号码";
			}
		} else {
			Logger.debug("dev test", tag + "onCreate()" + "  BootService.talkbackName = " + BootService.talkbackName);
			remoteName = BootService.talkbackName;
		}

		this.numberText.setText(remoteName.trim());
		// The trimmed name is written back, so a later instance uses it ahead of its own intent
		// extra.
		BootService.talkbackName = remoteName.trim();
		
		// Undone by restoreAudioMode on hang-up, on a failed answer, or in onDestroy when no talk
		// is active.
		BootService.enterCallAudioMode();

		ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);

		ringtonePlayer = new MediaPlayer();
		
		// A mute carried over from an earlier instance skips the ringtone, leaving mutePlayer
		// null.
		if (BootService.talkbackRingMuted) {
			muteState = 1;
			handler.sendEmptyMessage(1);
		} else {
			mutePlayer = startRingtone();
		}

		VibratorHelper.vibrate2(this, new long[] { 1000, 1200, 1000, 1200 });

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// ringtonePlayer is now a fresh unprepared player, so mutePlayer and ringtonePlayer are
		// different objects until the next startRingtone.
		ringtonePlayer = new MediaPlayer();
		
		monitorThread = new TalkbackCallMonitorThread(this);
		monitorThread.start();

		KeyguardManager keyguardmanager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		boolean flag = false;
		// isKeyguardLocked is looked up by reflection; on any failure flag stays false and the
		// keyguard is left unchanged.
		try {
			Method isLockedMethod = keyguardmanager.getClass().getMethod("isKeyguardLocked");
			flag = (Boolean) isLockedMethod.invoke(keyguardmanager);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// The disabled lock is stored in the static keyguardLock so hang-up or onDestroy can
		// re-enable it.
		if (flag) {
			keyguardLock = keyguardmanager.newKeyguardLock("unLock");
			keyguardLock.disableKeyguard();
			Logger.debug("lsl", flag + "  锁屏");
		} else {
			Logger.debug("lsl", flag + "  没锁屏");
		}
		// 点亮屏幕
		wl = mPowerManager.newWakeLock(

		PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");

		// Acquired with no timeout and released only in onDestroy.
		wl.acquire();
		Logger.debug("lsl", "  点亮屏幕");

		// Build.VERSION.SDK is the API level as a string. Above 9, StrictMode logs disk and
		// network use on this thread and kills the process on leaked SQLite objects.
		if (Integer.parseInt(Build.VERSION.SDK) > 9) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog() // 打印logcat
					.build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
					.penaltyLog() // 打印logcat
					.penaltyDeath().build());
		}
	}

	@Override
	protected void onDestroy() {

		Logger.debug("dev test", tag + "  into onDestroy()");
		this.ringIdleTicks = 0;
		ringing = false;
		muteState = 0;

		if (wl != null) {
			wl.release();
			wl = null;
			Logger.debug("lsl", tag + "  置灰屏幕的操作执行了  。。。。");

		}
		// The keyguard is re-enabled only for an unanswered call; after an answer it is left
		// disabled.
		if (!answered) {
			if (keyguardLock != null) {
				keyguardLock.reenableKeyguard();
				keyguardLock = null;
			}

		}
		
		// Audio mode is kept when answered, when a handset is calling (status 16), or after a
		// successful sendCallRequest (talkStatus 17). Otherwise it is restored.
		if(answered || (BootService.phoneConnectStatus == APP_STATE_ZIJI_CALLING || BootService.talkStatus == 17 ) ){
			
		}else{
			Logger.debug("lss", "在来电对讲界面消失时，调用恢复音乐播放的方法");
			BootService.restoreAudioMode();
		}
		
		isOnScreen = false;
		VibratorHelper.cancelVibrate(this);
		// mutePlayer and ringtonePlayer are released separately because they can be different
		// objects.
		if (mutePlayer != null) {
			mutePlayer.stop();
			mutePlayer.release();
		}
		ringtonePlayer.release();

		setContentView(R.layout.null_view);

		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user to the home screen instead of finishing, so the screen stays alive
		// and onStop posts the ongoing notification.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent i= new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			return true; }
		else {
			return super.onKeyDown(keyCode, event);
			}
	}

	
	@Override
	protected void onStart() {
		Logger.debug("dev test", tag + "  into onStart()");
		// Returning to the screen removes notification 2, which onStop posted.
		cancelNotification();
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.debug("dev test", tag + "  into onStop()");

		Logger.debug("dev test", tag + "into sendNotification()");
		// Notification 2 opens MainActivity when tapped. It is posted only while
		// notificationManager is non-null, so not after answer or hang-up has cleared it.
		notification.icon = R.drawable.small_dialing_button_forbid;
		notification.tickerText = remoteName;

		Intent intent = new Intent(context, MainActivity.class);

		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.setLatestEventInfo(context, "对讲", remoteName, pendingIntent);

		if (notificationManager != null) {
			notificationManager.notify(2, notification);
			Logger.debug("dev test", tag + "notificationManager 发通知了.....");
		}
		super.onStop();
	}

	/**
	 * Marks all three talk states idle, waits 100 ms, then writes talkOnFrame. Returns -1 only
	 * when the write throws, and returns 1 when controlOut is null. talkStatus is zeroed on every
	 * path.
	 */
	public static int sendOnHook() {
		int result = 1;

		BootService.talkStateA = 1;
		BootService.talkStateD = 1;
		BootService.talkStateB = 1;

		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		if (BootService.controlOut != null) {
			try {
				BootService.controlOut.write(BootService.talkOnFrame, 0, BootService.talkOnFrame.length);
			} catch (IOException e) {
				e.printStackTrace();
				Log.i("移动固话", "send talkback onhook to base failed");
				BootService.talkStatus = 0;
				return -1;
			}
		}
		BootService.talkStatus = 0;
		return result;
	}

	/**
	 * Sets the same idle states and waits the same 100 ms as sendOnHook, but sends no frame. It
	 * then clears the call flags, cancels notification 2, drops the static manager and zeroes
	 * talkStatus. It always returns 1 and needs no activity instance.
	 */
	public static int cancelIncomingTalkback() {
		BootService.talkStateA = 1;
		BootService.talkStateD = 1;
		BootService.talkStateB = 1;

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		BootService.resetCallFlags();
		cancelNotification();
		notificationManager = null;
		BootService.talkStatus = 0;
		return 1;
	}

	/**
	 * Created at field initialisation, so it is bound to the thread that constructs the activity.
	 * onClick and onCreate send it 1 on mute and 2 on unmute.
	 */
	final Handler handler = new TalkbackMuteIconHandler(this);

	/**
	 * Returns null when there is no default ringtone URI or the ringtone cannot be prepared (a
	 * failed setDataSource leaves prepare unable to run). Otherwise it returns the playing player.
	 */
	private MediaPlayer startRingtone() {
		if (ringtonePlayer != null && ringtoneUri != null) {

			try {
				ringtonePlayer.setDataSource(context, ringtoneUri);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The check admits a volume of 0, so the player still starts and loops when the ring
			// stream is silent.
			int vol = BootService.audioManager.getStreamVolume(AudioManager.STREAM_RING);
			if (vol >= 0) {
				ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
				ringtonePlayer.setLooping(true);
				
				try {
					ringtonePlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				ringtonePlayer.start();
			}
			return ringtonePlayer;
		}
		return null;
	}

	/**
	 * Returns -1 unless the base is linked (baseLinkState != 0 or networkType == 1), controlLinkState is
	 * 1, the socket connects and controlOut is set. -2 means the write failed. Blocks the caller
	 * for about 800 ms.
	 */
	public static int sendCallRequest(byte recevie[]) {

		int returnState = -1;

		if (BootService.baseLinkState != 0 || BootService.networkType == 1) {
			// sendCallRequest sets talkIndex to 0, while connectTalkback sets it to 1 before
			// connecting.
			BootService.talkIndex = 0;
			if (BootService.controlLinkState == 1) {

				if (BootService.connectTalkSocket() == 1) {

					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// pendingCount is reset before the request and read 600 ms later. Values 2..5
					// are refusals. Any other value, including an untouched 0, counts as success
					// and sets talkStatus to 17.
					BootService.pendingCount = 0;

					// With a null controlOut after the connect, nothing is sent and -1 is
					// returned.
					if (BootService.controlOut != null) {
						try {
							BootService.controlOut.write(recevie, 0, recevie.length);

						} catch (IOException e) {

							e.printStackTrace();
							return -2;

						}
						try {
							Thread.sleep(600);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Log.i("移动固话", "line_inused_flag is " + BootService.pendingCount);
						if (BootService.pendingCount == 4) { // 线路忙
							resetCallState();
							returnState = 4;
						} else if (BootService.pendingCount == 5) {// 未插电话线
							resetCallState();
							returnState = 5;
						} else if (BootService.pendingCount == 3) {// 子机不在线
							resetCallState();
							returnState = 3;
						} else if (BootService.pendingCount == 2) {
							resetCallState();
							returnState = 2;
						} else {
							int tempInt = BootService.pendingCount;
							BootService.talkStatus = 17;

							returnState = 1;

						}

					}

				} else {
					// A failed connect zeroes talkStatus and leaves the result at -1.
					Log.i("移动固话", "audio connect failed!");
					BootService.talkStatus = 0;
				}
			}
		}
		return returnState;
	}

	/**
	 * Every path overwrites the initial 4. Success needs talkStatus to be non-zero after the 600
	 * ms wait, and it then sets talkStatus to 20.
	 */
	private static int connectTalkback() {
		int returnState = 4;
		BootService.talkIndex = 1;

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (BootService.connectTalkSocket() == 1) {

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			BootService.pendingCount = 0;
			// With a null controlOut, the talk-off frame is skipped, but the 600 ms wait and the
			// checks below still run.
			if (BootService.controlOut != null) {
				try {
					BootService.controlOut.write(BootService.talkOffFrame, 0, BootService.talkOffFrame.length);
				} catch (IOException e) {
					e.printStackTrace();
					return -4;
				}
			}

			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Uses the same pendingCount codes as sendCallRequest, matching the onClick toasts: 4
			// line busy, 5 no phone line, 3 handset offline, 2 device information error. Example:
			// pendingCount 4 resets the state and returns 4.
			if (BootService.pendingCount == 4) { // 线路忙
				resetCallState();
				returnState = 4;
			} else if (BootService.pendingCount == 5) {// 未插电话线
				resetCallState();
				returnState = 5;
			} else if (BootService.pendingCount == 3) {// 子机不在线
				resetCallState();
				returnState = 3;
			} else if (BootService.pendingCount == 2) {
				resetCallState();
				returnState = 2;
			} else {
				int tempInt = BootService.pendingCount;
				Log.i("TalkbackCalled_activity", "接通对讲时BootService.talk_status：" + BootService.talkStatus);
				// talkStatus still 0 after the waits gives -1, which onClick shows as the
				// no-talkback toast.
				if (BootService.talkStatus == 0) {

					resetCallState();
					returnState = -1;

				} else {
					BootService.talkStatus = 20;
					returnState = 1;
				}
			}

		} else {
			Log.i("移动固话", "audio connect failed!");
			BootService.talkStatus = 0;
			// After a failed connect, talkOnFrame is sent to release the base. A write failure
			// returns -2, otherwise -3.
			if (BootService.controlOut != null) {
				try {
					BootService.controlOut.write(BootService.talkOnFrame, 0, BootService.talkOnFrame.length);
				} catch (IOException e) {
					e.printStackTrace();
					return -2;
				}
			}
			returnState = -3;
		}
		return returnState;
	}

	/**
	 * Shared failure reset: zeroes talkStatus and sets talk states A, B and D to 1, the same
	 * values sendOnHook writes.
	 */
	private static void resetCallState() {
		BootService.talkStatus = 0;
		BootService.talkStateA = 1;
		BootService.talkStateD = 1;
		BootService.talkStateB = 1;
	}

	/**
	 * The null check is needed because answer, hang-up and cancelIncomingTalkback null the static
	 * manager after cancelling.
	 */
	private static void cancelNotification() {
		if (notificationManager != null) {
			notificationManager.cancel(2);
		}
	}

	/**
	 * Same value as the CallTimeoutThread constant; onDestroy compares it with
	 * BootService.phoneConnectStatus.
	 */
	static final int APP_STATE_ZIJI_CALLING = 16;

}
