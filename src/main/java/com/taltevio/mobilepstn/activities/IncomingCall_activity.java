/*
 * Drives the incoming-call screen for a landline line held in static BootService fields. onCreate
 * wakes and unlocks the device, fills in the caller's number, address, name and photo (preferring
 * values cached in BootService), starts the ringtone and vibration, sets phoneConnectStatus to 16
 * and starts a CallTimeoutThread. The answer button runs acceptIncomingCall, which opens the audio
 * socket, writes offHookFrame to BootService.controlOut and checks pendingCount; on success it
 * hands the call to HoldCall_activity. The hang-up button runs hangUpCall, saves a call-log record
 * and may reopen MainActivity. onStop posts a notification unless endCallCleanup has switched that
 * off, and onStart and endCallCleanup cancel it.
 */
package com.taltevio.mobilepstn.activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.calllog.AddressLocator;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.database.RecordStore;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.service.VibratorHelper;
import com.taltevio.mobilepstn.utils.CircleBitmapHelper;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.mobilepstn.utils.MiscUtils;
import com.taltevio.mobilepstn.utils.PinyinConverter;
import com.taltevio.padmobilepstn.R;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings({ "ResultOfMethodCallIgnored", "deprecation" })
public class IncomingCall_activity extends Activity implements View.OnClickListener {

	String logTag = "IncomingCall_activity";
	String phoneNumber = "";
	String address = "";
	String contactName = "";
	// Started at the end of onCreate with this activity; activityAlive is set to true just before
	// it starts.
	CallTimeoutThread ringThread = null;
	// Cleared by endCallCleanup, by the answer and hang-up paths and by onDestroy.
	boolean activityAlive = true;

	public AudioManager audioManager;
	// 0 while the ringtone may play, 1 once muted; toggled by the mute button and set to 1 by
	// onCreate when BootService.incomingCallMuted is set.
	int muteState = 0;
	PowerManager powerManager = null;
	// Set to true only on the hang-up path, just before MainActivity is started.
	public static boolean shouldReturnToMain = false;

	int windowFlags = -1;

	// Static, so any instance can re-enable the keyguard that onCreate disabled; whoever
	// re-enables it also sets it to null so it is not re-enabled twice.
	public static KeyguardManager.KeyguardLock keyguardLock;
	// Acquired in onCreate and released in onDestroy.
	PowerManager.WakeLock brightWakeLock;

	// Answer and hang-up each act once: after the first answer tap, whatever its result, further
	// answer taps are ignored, and the first hang-up tap also blocks answering.
	private boolean firstAnswerClick = true;
	private boolean firstHangupClick = true;

	private SharedPreferences preferences;
	// Read from the "isOpenProgram" preference in each onStart; decides whether hanging up reopens
	// MainActivity.
	boolean isProgramOpen;

	// onStop posts its notification only while this is true; endCallCleanup sets it to false.
	private boolean shouldSendNotification = true;
	// Static and doubling as a flag: onStop posts only while it is null, and cancelNotification
	// sets it back to null.
	private static NotificationManager notificationManager;
	private static Notification missedCallNotification;
	private static PendingIntent notificationIntent;
	private String notificationText = "";

	// Set true at the end of onCreate and false by every end-of-call path.
	public static boolean callScreenActive = false;
	// Free space in MB that must be exceeded before hang-up writes a call-log record.
	public int minFreeStorageMb = 50;

	private CircleBitmapHelper circleHelper;

	MyApplication myApp;

	// Created in onCreate and filled by startRingtone; currentPlayer holds what startRingtone
	// returned, so it is null when ringing never started.
	MediaPlayer ringPlayer;
	Intent callIntent;
	Uri ringtoneUri;

	Context context;
	EntryStore contactRepo;
	RecordStore callLogRepo;
	MediaPlayer currentPlayer;
	// Taken from BootService.callStartTime when that is set, so a recreated screen keeps the first
	// ring time.
	long callStartTime;

	TextView numberView;
	TextView nameView;
	TextView addressView;
	ImageView photoView;
	ImageButton answerButton;
	ImageButton hangupButton;
	ImageButton muteButton;
	byte[] photoBytes;
	Bitmap photoBitmap;
	PowerManager.WakeLock resumeWakeLock;
	public MyApplication app;
	final Handler handler = new IncomingMessageHandler(this);
	// True only while an answer is in progress or succeeded; onDestroy reads it to decide whether
	// to restore the keyguard and audio mode.
	private boolean answerClicked;
	public MiscUtils commonUtils;

	// Places the line off-hook from an idle state and reports the outcome as a code: -1 when the
	// link or registration check fails, when status is -1 or when controlOut is null; -2 or -3
	// when a connection status already exists; -4 when the audio socket fails; -5 when the write
	// fails; 1, 4 or 5 from polling pendingCount. It blocks the calling thread for about 0.9 s, or
	// 1.9 s when a talkback is cancelled first, plus the socket connect.
	public static int connectCall() {
		int result = -1;
		// Requires a nonzero baseLinkState or networkType 1, and registerStatus 1; otherwise -1 is
		// returned with nothing sent.
		if ((BootService.baseLinkState != 0 || BootService.networkType == 1) && BootService.registerStatus == 1) {
			if (BootService.phoneConnectStatus != 0) {
				if (BootService.phoneConnectStatus != -1) {
					// Example: status 2 gives -2; status 1 or any negative value other than -1
					// gives -3.
					result = BootService.phoneConnectStatus > 1 ? -2 : -3;
				}
			} else {
				// A talkStatus of 17 or 20 has its talkback cancelled, with a 1 s wait before the
				// line is used.
				if (BootService.talkStatus == 17 || BootService.talkStatus == 20) {
					Log.i("IncomingCall_activity", "BootService.talk_status：" + BootService.talkStatus);
					TalkbackCalled_activity.cancelIncomingTalkback();
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (BootService.connectAudioSocket() != 1) {
					Log.i("移动固话", "audio connect failed!");
					BootService.phoneConnectStatus = 0;
					result = -4;
				} else {
					try {
						Thread.sleep(200L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Zeroing pendingCount before the frame is written means a 4 or 5 left from an
					// earlier exchange cannot end the wait below.
					BootService.pendingCount = 0;
					// With no control stream the method returns -1 even though the audio socket
					// was opened.
					if (BootService.controlOut != null) {
						int waited;
						try {
							BootService.controlOut.write(BootService.offHookFrame, 0, BootService.offHookFrame.length);
							waited = 0;
						} catch (IOException e) {
							e.printStackTrace();
							return -5;
						}
						// poll the line state for up to six 100 ms steps
						do {
							// Example: if pendingCount never becomes 4 or 5, the loop sleeps six
							// times (about 600 ms), then marks status 1 and returns 1; a 5 seen
							// after the third sleep returns 5 after about 300 ms.
							if (waited >= 6) {
								BootService.phoneConnectStatus = 1;
								return 1;
							}
							try {
								Thread.sleep(100L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							waited++;
							Log.i("移动固话", "line_inused_flag is " + BootService.pendingCount);
							if (BootService.pendingCount == 4) {
								resetLineFlags();
								return 4;
							}
						} while (BootService.pendingCount != 5);
						// Reached only when pendingCount became 5.
						resetLineFlags();
						result = 5;
					}
				}
			}
		}
		return result;
	}

	// Marks the three audio states with 1 and waits 100 ms before sending onHookFrame. The
	// frame is sent only when a connection status above 0 exists. It returns 1 even when there was
	// nothing to hang up, and -1 only when the write fails.
	public static int hangUpCall() {
		Log.i("移动固话", "phone_conect_status=" + BootService.phoneConnectStatus);

		BootService.audioOutState = 1;
		BootService.audioEncState = 1;
		BootService.audioDecState = 1;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (BootService.phoneConnectStatus <= 0) {
			Log.i("移动固话", "please connect audio chanel first!");
		} else {
			if (BootService.controlOut != null) {
				try {
					BootService.controlOut.write(BootService.onHookFrame, 0, BootService.onHookFrame.length);
				} catch (IOException e) {
					e.printStackTrace();
					Log.i("移动固话", "send onhook to base failed");
					BootService.phoneConnectStatus = 0;
					return -1;
				}
			}

			// Status is zeroed only after a successful write or when controlOut is null, so a
			// later call sends nothing.
			BootService.phoneConnectStatus = 0;
		}
		return 1;
	}

	// Forces the line state to idle without sending any frame: status 0 and all three audio states
	// 1, after which it waits 100 ms and always returns 1.
	public static int resetLineState() {
		Log.i("移动固话", "phone_conect_status=" + BootService.phoneConnectStatus);

		BootService.phoneConnectStatus = 0;

		BootService.audioOutState = 1;
		BootService.audioEncState = 1;
		BootService.audioDecState = 1;

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (BootService.phoneConnectStatus <= 0) {
			Log.i("移动固话", "please connect audio chanel first!");
		}

		return 1;
	}

	// Free space in MB on the data partition. Example: 25600 available blocks of 4096 bytes are
	// 104,857,600 bytes, divided by 1,048,576 this gives 100.0, which passes the 50 MB check on
	// hang-up.
	public static float getFreeStorageMb() {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = statFs.getBlockSize();
		// The int block count times the long block size is multiplied as a long before the float
		// conversion, so large partitions do not overflow an int.
		float result = statFs.getAvailableBlocks() * blockSize * 1.0F / (1024 * 1024);
		return result;
	}

	// Returns null when there is no player or no default ringtone, or when the ringtone cannot be
	// prepared (a failed setDataSource leaves prepare unable to run).
	private MediaPlayer startRingtone() {
		MediaPlayer result = null;
		if ((ringPlayer != null) && (ringtoneUri != null)) {
			try {
				ringPlayer.setDataSource(this.context, ringtoneUri);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (BootService.audioManager.getStreamVolume(AudioManager.STREAM_RING) >= 0) {
				ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				// Looping keeps the ringtone playing until one of the stop calls in onClick,
				// endCallCleanup or onDestroy.
				ringPlayer.setLooping(true);
				try {
					ringPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				ringPlayer.start();
			}
			result = ringPlayer;
		}
		return result;
	}

	// Returns line and audio state to idle; connectCall and acceptIncomingCall call it when
	// pendingCount comes back as 4 or 5.
	private static void resetLineFlags() {
		BootService.audioOutState = 1;
		BootService.audioEncState = 1;
		BootService.audioDecState = 1;
		BootService.phoneConnectStatus = 0;
		BootService.audioOpenCount = 0;
	}

	// Answers a ringing line: it goes ahead only while phoneConnectStatus is 16, the value
	// onCreate sets. Results: -1 not ringing, -3 audio socket failed (-2 if the on-hook write also
	// fails), -4 off-hook write failed, 4 or 5 from pendingCount, 1 when the call is up with
	// status 3; onClick shows a toast for each code.
	private static int acceptIncomingCall() {
		// Starting at 4 lets the pendingCount == 4 branch below return 4 without assigning it.
		int result = 4;
		if (BootService.phoneConnectStatus != 16) {
			result = -1;
		} else {
			Log.i("移动固话", "stop ring");
			if (BootService.connectAudioSocket() != 1) {
				Log.i("移动固话", "audio connect failed!");
				BootService.phoneConnectStatus = 0;
				// When the audio socket cannot be opened, onHookFrame (the frame hangUpCall
				// sends) is written so the line is not left off-hook.
				if (BootService.controlOut != null) {
					try {
						BootService.controlOut.write(BootService.onHookFrame, 0, BootService.onHookFrame.length);
					} catch (IOException e) {
						e.printStackTrace();
						return -2;
					}
				}
				result = -3;
			} else {
				try {
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				BootService.pendingCount = 0;

				if (BootService.controlOut != null) {
					try {
						BootService.controlOut.write(BootService.offHookFrame, 0, BootService.offHookFrame.length);
					} catch (IOException e) {
						e.printStackTrace();
						return -4;
					}
				}

				try {
					Thread.sleep(600L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Unlike connectCall, pendingCount is read once after a single 600 ms wait rather
				// than polled.
				if (BootService.pendingCount == 4) {
					resetLineFlags();
				} else if (BootService.pendingCount == 5) {
					resetLineFlags();
					result = 5;
				} else {
					// Example: pendingCount still 0 after the wait leaves status 3 and returns 1,
					// so onClick opens HoldCall_activity.
					BootService.phoneConnectStatus = 3;
					result = 1;
				}
			}
		}
		return result;
	}

	// Shared end-of-screen step for answer, hang-up and some failures: it keeps onStop from
	// posting the notification, removes any already posted, stops the ringtone and resets
	// BootService's phone info.
	final void endCallCleanup() {
		shouldSendNotification = false;
		cancelNotification();
		IncomingCall_activity.this.muteState = 0;
		Logger.debug("alex test", this.logTag + "into onDestroy()");
		IncomingCall_activity.this.activityAlive = false;
		if (currentPlayer != null) {
			currentPlayer.stop();
		}

		callScreenActive = false;
		BootService.resetPhoneInfo();
	}

	private static void cancelNotification() {
		if (notificationManager != null) {
			notificationManager.cancel(2);
			// Clearing the static manager lets a later onStop post again.
			notificationManager = null;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		case R.id.imcoming_call_ib_mute:
			// muteState 0 means ringing. Muting stops the ringtone and records the choice in
			// BootService.incomingCallMuted, which onCreate reads to start muted if the screen is
			// created again.
			if (IncomingCall_activity.this.muteState == 0) {
				BootService.incomingCallMuted = true;
				if (IncomingCall_activity.this.currentPlayer != null) {
					IncomingCall_activity.this.currentPlayer.stop();
				}
				IncomingCall_activity.this.muteState = 1;
				IncomingCall_activity.this.handler.sendEmptyMessage(1);
			} else {
				BootService.incomingCallMuted = false;
				Logger.debug("alex test",
						this.logTag + " 非静音状态 BootService.incomingCallIsMute = "
								+ BootService.incomingCallMuted);
				IncomingCall_activity.this.currentPlayer = startRingtone();
				IncomingCall_activity.this.muteState = 0;
				IncomingCall_activity.this.handler.sendEmptyMessage(2);
			}
			break;
		case R.id.imcoming_call_ib_answer:
			Logger.debug("imcoming_call", this.logTag + "点击接听按钮");
			// The guard is checked before firstAnswerClick is cleared at the end, so a failed
			// answer, such as -1, still blocks later answer taps.
			if (!this.firstAnswerClick) break;
			Logger.debug("imcoming_call", this.logTag + "  ib_answerIsFirstClick = "
					+ this.firstAnswerClick);
			answerClicked = true;
			if (IncomingCall_activity.this.currentPlayer != null) {
				IncomingCall_activity.this.currentPlayer.stop();
			}
			if (BootService.phoneConnectStatus == 16) {
				super.onStop();
				VibratorHelper.cancelVibrate(this);
			}
			BootService.ensureCallAudioMode();
			// Runs on the UI thread and blocks it for at least 800 ms while the socket is opened
			// and the line is checked.
			int rtn = acceptIncomingCall();
			// The call audio mode is kept only when the call was established; otherwise onDestroy
			// treats the screen as unanswered.
			if (rtn != 1) {
				BootService.restoreAudioMode();
				answerClicked = false;
			}

			Logger.info("xyz", "IncomingCall_activity rtn = " + rtn);

			switch (rtn) {
			case -1:
				Toast.makeText(this.context, "没有来电", Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(this.context, "未插电话线", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(this.context, "线路忙，来电已被其他子机接听!", Toast.LENGTH_SHORT).show();
				break;
			case -3:
				Toast.makeText(this.context, "创建流设备失败,无法进行通话,请检查网络!", Toast.LENGTH_LONG).show();
				endCallCleanup();
				finish();
				break;
			case -2:
				Toast.makeText(this.context, "未知错误,应用异常", Toast.LENGTH_LONG).show();
				break;
			case -4:
				endCallCleanup();
				finish();
				break;
			case 1:
				endCallCleanup();
				this.firstHangupClick = false;
				IncomingCall_activity.callScreenActive = false;
				MyApplication.callInProgress = true;
				this.activityAlive = false;
				Toast.makeText(this.context, "通话建立成功", Toast.LENGTH_LONG).show();
				// Looks up the stored contact so its id can be passed on; contactId 0 goes along
				// when no entry matches.
				ContactInfo contactInfo = this.contactRepo.findEntry(
						this.contactName, this.photoBytes, this.phoneNumber);
				Intent confrenceIntent = new Intent(IncomingCall_activity.this, HoldCall_activity.class);
				confrenceIntent.putExtra("phone_number", this.phoneNumber);
				confrenceIntent.putExtra("isdialing", false);
				confrenceIntent.putExtra("photo", this.photoBytes);
				confrenceIntent.putExtra("name", this.contactName);
				confrenceIntent
						.putExtra("callLogDate", this.callStartTime);
				if (contactInfo != null)
					confrenceIntent
							.putExtra("contactId", contactInfo.getId());
				else {
					confrenceIntent.putExtra("contactId", 0);
				}
				startActivity(confrenceIntent);
				// Both HoldCall_activity.callInProgress and MyApplication.callInProgress are set
				// before this screen finishes.
				HoldCall_activity.callInProgress = true;

				finish();
			}

			this.firstAnswerClick = false;
			break;
		case R.id.imcoming_call_ib_hangup:
			// Clearing firstAnswerClick first makes any answer tap after a hang-up tap do nothing.
			this.firstAnswerClick = false;
			endCallCleanup();
			Logger.debug("imcoming_call", this.logTag + "点击挂断按钮");
			BootService.restoreAudioMode();
			BootService.audioOpenCount = 0;
			// endCallCleanup, restoreAudioMode and the audioOpenCount reset above run on every
			// hang-up tap; the steps below run only on the first.
			if (!this.firstHangupClick) break;
			Logger.debug("imcoming_call", this.logTag + "  ib_hangupIsFirstClick = "
					+ this.firstHangupClick);
			if (IncomingCall_activity.keyguardLock != null) {
				IncomingCall_activity.keyguardLock.reenableKeyguard();
				IncomingCall_activity.keyguardLock = null;
			}
			if (IncomingCall_activity.this.currentPlayer != null) {
				IncomingCall_activity.this.currentPlayer.stop();
			}
			this.activityAlive = false;
			if (BootService.phoneConnectStatus == 16) {
				super.onStop();
				VibratorHelper.cancelVibrate(this);
			}
			int rtn2 = hangUpCall();

			Logger.info("xyz", "IncomingCall_activity rtn2 = " + rtn2);
			switch (rtn2) {
			default:
				break;
			case -1:
				Toast.makeText(this.context, "通话结束！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(this.context, "通话结束！", Toast.LENGTH_SHORT).show();
			}
			IncomingCall_activity.callScreenActive = false;
			// The record is written only when free space exceeds minFreeStorageMb; otherwise a
			// toast reports that it could not be saved.
			float measurement = getFreeStorageMb();
			if (measurement > this.minFreeStorageMb) {
				if (myApp.phoneUtils == null) {
					myApp.phoneUtils = new PinyinConverter();
				}
				String firstCharacter = myApp.phoneUtils
						.toPinyin(this.contactName);
				// The pinyin of the contact name is stored next to the name; PinyinConverter is
				// created on the application object the first time it is needed.
				this.callLogRepo.addRecord(this.contactName, firstCharacter,
						this.photoBytes, this.phoneNumber,
						String.valueOf(this.callStartTime), 0, 3);
			} else {
				Toast.makeText(this.context, "内存不足，不能保存通话记录", Toast.LENGTH_SHORT).show();
			}
			try {
				// Blocks the UI thread for 1 s before MainActivity is opened and this screen
				// finishes.
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Logger.debug("xys",
					this.logTag + " 挂断电话  isOpenProgram =  "
							+ this.isProgramOpen);
			if (this.isProgramOpen) {
				IncomingCall_activity.shouldReturnToMain = true;
				Intent intent = new Intent(IncomingCall_activity.this, MainActivity.class);
				startActivity(intent);
			}
			this.firstHangupClick = false;

			// networkHandler gets message 4 only when MainActivity's current page is 1 and the
			// program-open preference is set.
			if (MainActivity.currentPage == 1 && isProgramOpen) {
				Logger.error("xyz", "执行到来电挂断");
				this.app.networkHandler.sendEmptyMessage(4);
			}
			IncomingCall_activity.this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commonUtils = new MiscUtils();
		MiscUtils.stopPlayback();
		this.app = ((MyApplication) getApplication());
		this.circleHelper = new CircleBitmapHelper();

		getWindow().setFlags(1024, 1024);
		requestWindowFeature(1);

		setContentView(R.layout.incoming_call);
		this.answerClicked = false;
		this.preferences = getSharedPreferences("programSP", 0);

		Intent intentBtn = new Intent();
		intentBtn.setAction("android.intent.action.NEW_OUTGOING_CALL");
		this.myApp = ((MyApplication) getApplication());

		Intent lightScreenIntent = new Intent();
		lightScreenIntent
				.setAction("com.seldevo.action.RECEIVER_PSTN_CALLS_LIGHT_UP_PAD_SCREEN");
		sendBroadcast(lightScreenIntent);

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService("keyguard");
		PowerManager powerManager = (PowerManager) getSystemService("power");
		try {
			Method mIsScreenOn;
			mIsScreenOn = powerManager.getClass().getMethod("isScreenOn");
			((Boolean) mIsScreenOn.invoke(powerManager)).booleanValue();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		boolean isLocked;
		// isKeyguardLocked is called by reflection; any of the caught failures counts as unlocked,
		// so the keyguard is then left alone.
		try {
			Method mKeyguardManager = keyguardManager.getClass().getMethod(
					"isKeyguardLocked");
			isLocked = (Boolean) mKeyguardManager.invoke(keyguardManager);
		}//获取锁屏状态
		catch (IllegalArgumentException e) {
			e.printStackTrace();
			isLocked = false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			isLocked = false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			isLocked = false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			isLocked = false;
		}

		if (isLocked) {
			// Stored in the static keyguardLock so that hang-up or onDestroy can re-enable it.
			keyguardLock = keyguardManager.newKeyguardLock("unLock");//解锁的锁定
			keyguardLock.disableKeyguard();
			Logger.debug("xyl", isLocked + "  锁屏");
		} else {
			Logger.debug("xyl", isLocked + "  没锁屏");
		}//解锁
		// Released in onDestroy.
		brightWakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		brightWakeLock.acquire();//点亮屏幕

		Logger.debug("xyl", "  点亮屏幕");
		// With the VM policy below, a leaked SQLite object logs and then ends the process.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 9) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		}
		context = getApplicationContext();
		missedCallNotification = new Notification();
		contactRepo = EntryStore.getInstance(context);
		callLogRepo = RecordStore.getInstance(context);
		// The first screen for a call records the start time in BootService; a recreated screen
		// reuses it, so the call-log entry keeps the first ring time.
		if (BootService.callStartTime == 0L) {
			this.callStartTime = System.currentTimeMillis();
			BootService.callStartTime = this.callStartTime;
		} else {
			this.callStartTime = BootService.callStartTime;
		}

		this.nameView = ((TextView) findViewById(R.id.imcoming_call_tv_name));
		this.addressView = ((TextView) findViewById(R.id.imcoming_call_tv_address));
		this.numberView = ((TextView) findViewById(R.id.imcoming_call_tv_number));
		this.answerButton = ((ImageButton) findViewById(R.id.imcoming_call_ib_answer));
		this.hangupButton = ((ImageButton) findViewById(R.id.imcoming_call_ib_hangup));
		this.muteButton = ((ImageButton) findViewById(R.id.imcoming_call_ib_mute));
		this.photoView = ((ImageView) findViewById(R.id.incoming_call_iv_photo));

		this.answerButton.setOnClickListener(this);
		this.hangupButton.setOnClickListener(this);
		this.muteButton.setOnClickListener(this);

		BootService.enterCallAudioMode();

		this.callIntent = getIntent();
		Logger.debug("alex test",
				this.logTag + "  onCreate()  BootService.incomingCallNumber =  "
						+ BootService.incomingCallNumber);

		// Values cached in BootService take priority over the intent and the lookups, so a
		// recreated screen shows the same caller.
		if (TextUtils.isEmpty(BootService.incomingCallNumber)) {
			this.phoneNumber = this.callIntent.getStringExtra("phone_number");
			if (TextUtils.isEmpty(this.phoneNumber)) {
				// Example: with no number and a start time of 12345, phoneNumber becomes "
				// 12345"; onStop looks for the two leading spaces to show an unknown-caller text.
				this.phoneNumber = "  " + this.callStartTime;
				this.numberView.setVisibility(View.GONE);
				BootService.incomingCallNumber = "";
			} else {
				this.numberView.setVisibility(View.VISIBLE);
				this.numberView.setText(this.phoneNumber);
				BootService.incomingCallNumber = this.phoneNumber;
			}
		} else {
			this.phoneNumber = BootService.incomingCallNumber;
			this.numberView.setVisibility(View.VISIBLE);
			this.numberView.setText(BootService.incomingCallNumber);
		}

		Logger.debug("alex test",
				this.logTag
						+ "  onCreate()  BootService.incomingCallAddress =  "
						+ BootService.incomingCallAddress);
		if (TextUtils.isEmpty(BootService.incomingCallAddress)) {
			// The address lookup runs only when MiscUtils.copyAddressDatabase returns true;
			// otherwise the address view is left as the layout defines it.
			if (MiscUtils.copyAddressDatabase(this.context)) {
				this.address = AddressLocator.findAddress(this.context, this.phoneNumber);
				if (TextUtils.isEmpty(this.address)) {
					this.addressView.setVisibility(View.GONE);
				} else {
					this.addressView.setVisibility(View.VISIBLE);
					this.addressView.setText(this.address);
					BootService.incomingCallAddress = this.address;
				}
			}
		} else
			this.addressView.setText(BootService.incomingCallAddress);

		if (TextUtils.isEmpty(BootService.incomingCallName)) {
			String name = this.contactRepo.getEntryName(this.phoneNumber);
			if (TextUtils.isEmpty(name)) {
				this.contactName = "";
				this.nameView.setText("未知");
			} else {
				this.contactName = name;
				this.nameView.setText(this.contactName);
			}
		} else {
			this.contactName = BootService.incomingCallName;
			this.nameView.setText(this.contactName);
		}
		// Written back even when empty, so the cache matches what was shown.
		BootService.incomingCallName = this.contactName;

		this.photoBytes = this.contactRepo.getEntryDataByNumber(this.phoneNumber);
		if ((this.photoBytes != null) && (this.photoBytes.length > 0)) {
			this.photoView.setImageBitmap(this.circleHelper
					.toCircle(this.photoBytes));
		}
		this.ringtoneUri = RingtoneManager
				.getActualDefaultRingtoneUri(this.context,
						RingtoneManager.TYPE_RINGTONE);
		// The music volume is saved and set to 0 only once per audioModeSaved cycle, so a
		// recreated screen cannot overwrite the saved volume with the 0 it set.
		if (BootService.audioModeSaved == 0) {
			if (BootService.audioManager == null) {
				BootService.audioManager = (AudioManager) getSystemService("audio");
			}
			BootService.savedVolume = BootService.audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			BootService.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			BootService.audioModeSaved = 1;
		}
		this.ringPlayer = new MediaPlayer();
		// A mute chosen earlier in the same call is kept: the ringtone is not started and the
		// handler gets the same message as the mute button.
		if (BootService.incomingCallMuted) {
			this.muteState = 1;
			this.handler.sendEmptyMessage(1);
		} else {
			this.currentPlayer = startRingtone();
		}

		VibratorHelper.vibrate2(this, new long[]{1000L, 1200L, 1000L, 1200L});
		// Set after the views and ringtone are ready; acceptIncomingCall and the answer and
		// hang-up paths compare against this value.
		BootService.phoneConnectStatus = 16;
		this.activityAlive = true;
		ringThread = new CallTimeoutThread(this);
		ringThread.start();
		callScreenActive = true;
	}

	@Override
	protected void onDestroy() {
		this.activityAlive = false;

		// This instance's wake lock is always released. Keyguard and audio mode are restored only
		// when BootService.incomingCallNumber is empty, i.e. not for a screen recreated while ringing. They are
		// also skipped after an answer that went through, since the call goes on in
		// HoldCall_activity.
		if (this.brightWakeLock != null) {
			this.brightWakeLock.release();
			this.brightWakeLock = null;
			Logger.debug("xyl", "  置灰屏幕的操作执行了");
		}
		if (TextUtils.isEmpty(BootService.incomingCallNumber)) {
			if ((!this.answerClicked) && (keyguardLock != null)) {
				keyguardLock.reenableKeyguard();
				keyguardLock = null;
			}
			if (!answerClicked) {
				BootService.restoreAudioMode();
			}
		}
		MiscUtils.recycleBitmap(photoBitmap);
		VibratorHelper.cancelVibrate(this);
		if (this.currentPlayer != null) {
			this.currentPlayer.stop();
			this.currentPlayer.release();
		}
		if (this.ringPlayer != null) {
			this.ringPlayer.release();
		}
		if (this.answerButton != null) {
			this.answerButton.setBackgroundDrawable(null);
			this.answerButton = null;
		}
		if (this.hangupButton != null) {
			this.hangupButton.setBackgroundDrawable(null);
			this.hangupButton = null;
		}
		if (this.muteButton != null) {
			this.muteButton.setBackgroundDrawable(null);
			this.muteButton = null;
		}
		if (this.photoView != null) {
			this.photoView.setBackgroundDrawable(null);
			this.photoView = null;
		}
		this.numberView = null;
		this.nameView = null;
		this.addressView = null;
		this.callIntent = null;
		this.context = null;
		this.contactRepo = null;
		this.callLogRepo = null;
		this.powerManager = null;
		this.ringtoneUri = null;
		this.audioManager = null;
		this.photoBytes = null;
		this.circleHelper = null;
		this.preferences = null;
		this.app = null;
		// The placeholder layout replaces the call layout before the base class runs its own
		// teardown.
		this.setContentView(R.layout.null_view);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key code of 4 on its first press (no repeats) opens the home screen and is consumed by
		// returning true, so the activity is not finished and keeps ringing in the background.
		if ((keyCode == 4) && (event.getRepeatCount() == 0)) {
			Intent intent = new Intent("android.intent.action.MAIN");
			//设置为主程序并且属于启动程序；
			intent.addCategory("android.intent.category.HOME");
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		Logger.debug("alex test", this.logTag + "into onPause()");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.debug("alex test", this.logTag + "into onResume()");
		super.onResume();
		// Uses the application context stored in onCreate, which onDestroy sets to null.
		this.powerManager = ((PowerManager) this.context.getSystemService("power"));
		this.resumeWakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "acme pstn");
		this.windowFlags = 524288;//锁屏之前就在显示的Activity 会继续显示、并允许用户无验证访问被锁屏蔽的内容。
		getWindow().addFlags(this.windowFlags);
	}

	@Override
	protected void onStart() {
		// Reread on every start so the hang-up path sees the current preference.
		this.isProgramOpen = this.preferences.getBoolean("isOpenProgram", false);
		Logger.debug("alex test", this.logTag + "onStart() 执行了");
		// Coming back to this screen removes a notification posted by an earlier onStop.
		cancelNotification();
		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.debug("alex test", this.logTag + "into onStop() +notificationManager = "
				+ notificationManager + "   isSendNotifi = "
				+ this.shouldSendNotification);
		// Posts at most once until cancelNotification clears the manager, and never after
		// endCallCleanup.
		if (notificationManager == null && this.shouldSendNotification) {
			notificationManager = (NotificationManager) getSystemService("notification");
			Logger.debug("alex test", this.logTag
					+ "into sendNotification()");
			// The text is chosen in order: contact name, then the unknown-caller text when
			// phoneNumber is the placeholder from onCreate, then the number.
			if (!TextUtils.isEmpty(this.contactName)) {
				this.notificationText = this.contactName;
			} else if (this.phoneNumber.startsWith("  ")) {
				this.notificationText = "未知来电";
			} else {
				this.notificationText = this.phoneNumber;
			}

			missedCallNotification.icon = R.drawable.small_dialing_button_forbid;
			missedCallNotification.tickerText = this.notificationText;

			Intent notificationIntentActivity = new Intent(this.context,
					MainActivity.class);
			notificationIntent = PendingIntent.getActivity(this.context, 0,
					notificationIntentActivity, 0);

			missedCallNotification.flags |= 2;// FLAG_ONGOING_EVENT
			missedCallNotification.flags |= 16;// FLAG_AUTO_CANCEL
			missedCallNotification.setLatestEventInfo(this.context,
					this.notificationText, this.phoneNumber, notificationIntent);

			if (notificationManager != null) {
				notificationManager.notify(2,
						missedCallNotification);
				Logger.debug("alex test", this.logTag
						+ "notificationManager 发通知了.....");
			}
		}
		super.onStop();
	}
}
