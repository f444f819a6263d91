/*
 * Runs the in-call screen of a talkback call, keeping most call state in BootService static fields
 * that other screens also read and write. onCreate wires the volume, mute and hang-up controls and
 * restores the mute icon and caller label. When the intent flags dialing, it starts a
 * HangupWatchThread and loads a waiting-tone asset into the shared audio buffer, and it always
 * starts a TalkStatusThread. onStop starts a one-second notification timer while the screen is
 * hidden and onStart cancels it. The hang-up button clears call state, sends on-hook through
 * TalkbackCalled_activity and finishes.
 */
package com.taltevio.mobilepstn.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.database.RecordStore;
import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.utils.ClickGuard;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.padmobilepstn.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener, so one onClick switches on the view id of the four
 * controls registered in onCreate.
 */
public class HoldTalkback_activity extends Activity implements View.OnClickListener{
	/**
	 * Prefix added to this class's debug log messages.
	 */
	String logPrefix = "HoldTalkback_activity";
	// 音量调节按钮+
	ImageButton addSoundButton;
	// 音量调节按钮-
	ImageButton cutSoundButton;
	// 音量调节进度条
	SeekBar soundSeekBar;
	// 每级音量对应的增益
	float soundStep;
	// 通话时长（秒）静态变量
	static int talkDuration = BootService.talkSeconds;
	// 联系人照片
	ImageView photoView;
	// 联系人姓名
	String displayName = "";
	String pendingNumber = "";
	// 通话时长
	static TextView durationView;
	// 联系人电话
	TextView phoneNumberView;
	// 挂断键
	Button endCallButton;
	/**
	 * Both stores are singletons fetched in onCreate with the activity as context.
	 */
	EntryStore contactStore;
	RecordStore callLogStore;
	// 上下文对象
	static Context appContext;
	// 线程。通话状态
	Thread statusThread;
	// 当前音量级别
	int currentSound = BootService.talkVolume;
	// 最大音量级别
	int maxSound = 5;
	// 静音按钮
	RelativeLayout muteLayout;
	// 静音图标
	ImageView muteIcon;
	boolean flagR = true;
	boolean flagS = true;
	// 启动Intent
	Intent callIntent;
	// 是否在拨号
	Boolean isDialing;
	// ToneGenerator 同步锁
	private Object toneLock = new Object();
	private com.android.phone.ek toneHelper = new com.android.phone.ek();
	// 主动挂机线程
	Thread waitingThread;
	// 主动挂机循环标志
	boolean hangupWatchRunning = true;
	// 主动挂机循环标志
	boolean statusWatchRunning = true;
	// 用于记录远端联系人地址
	String remoteIp = "";
	// 用于记录远端联系人号码
	String remoteName = "";
	// 系统通知
	Notification notification;
	// 浮出标记
	PendingIntent notifyIntent;
	// 计数器
	int notifyElapsed = 0;
	// 通知定时器
	private Timer notifyTimer;
	// 通知定时任务
	private TimerTask notifyTimerTask;
	// 执行通知定时任务
	Handler notifyHandler;
	// 是否处于活动状态
	public static boolean isActive = false;
	// 通知运行结束标记
	boolean notifyRunning = true;
	// 挂电话按钮是否可用
	private boolean endCallEnabled = true;
	// 是否允许显示通知
	private boolean notifyEnabled = true;
	// 静音图标处理Handler
	final Handler callHandler = new MuteImageHandler(this);
	//更新通话时长的handler
	public static Handler uiHandler = new TimerHandler();
	
	/** 初始化属性 */
	final void resetProperties() {
		// Runs after a manual hang-up. Clearing notifyEnabled makes the onStop that follows
		// finish() skip posting a notification, and setting isActive false lets onDestroy restore
		// the audio mode.
		Logger.debug("lishuaishuai", "into initializeProperty()");
		notifyEnabled = false;
		talkDuration = 0;
		Logger.debug("lishuaishuai", logPrefix + "手动挂断  停止通知");


		// 恢复默认增益
		BootService.gainOut = 0.6F;

		// 释放键盘锁
		if (TalkbackCalled_activity.keyguardLock != null){ 
			 // The shared lock is nulled after re-enabling, so onDestroy or another screen that
			 // checks it will not re-enable it a second time.
			 TalkbackCalled_activity.keyguardLock.reenableKeyguard();
			 TalkbackCalled_activity.keyguardLock = null;
		}

		// 恢复mute状态
		BootService.speakerMuted = false;

		// 页面不可视
		isActive = false;
		
	}

	/** 移除通知 */
	final void stopNotification() {
		// Because onStop posts only while BootService.notifyManager is null, nulling it here lets
		// the next onStop post again.
		Logger.debug("lishuaishuai" + logPrefix, " into stopNotifi()");

		// 通知运行结束标记
		notifyRunning = false;
		notifyElapsed = 0;

		if (BootService.notifyManager != null) {
			// 移除通知
			BootService.notifyManager.cancel(2);
			BootService.notifyManager = null;
			Logger.debug("lishuaishuai" + logPrefix, "notificationManager != null");
		}

		// 获取定时通知计数器
		notifyTimer = BootService.talkNotifyTimer;
		Logger.debug("lishuaishuai", logPrefix + "notifitimer = " + notifyTimer);

		if (notifyTimer != null) {
			// 取消定时通知计数器
			notifyTimer.cancel();
			// 销毁
			notifyTimer = null;
			// Clearing the shared reference keeps a later call from cancelling the same timer
			// again.
			BootService.talkNotifyTimer = null;
			Logger.debug("lishuaishuai" + logPrefix, "notifitimer != null");
		} else {
			Logger.debug("lishuaishuai" + logPrefix, "notifitimer == null");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hold_talkback_cutsound:
			// 音量级别-
			if (currentSound > 0)
				currentSound--;
			// Gain is level times soundStep, which onCreate sets to 1/5 = 0.2. Level 3 gives 0.6
			// and level 0 gives 0.
			BootService.gainOut=currentSound*((float)(soundStep));
			Logger.info("HoldTalkback_activity", "currentSount cut = " + currentSound);

			// The seek bar is moved by hand so it stays in step with the button press.
			soundSeekBar.setProgress(currentSound);
			// Stores the chosen level in BootService.talkVolume.
			BootService.talkVolume = currentSound;
			break;
		case R.id.hold_talkback_addsound:

			// 音量级别+
			if (currentSound < maxSound)
				currentSound++;
			// The level is clamped at maxSound, so the highest gain is 5 × 0.2 = 1.0.
			BootService.gainOut= currentSound*((float)(soundStep));
			Logger.info("HoldTalkback_activity", "currentSount add = " + currentSound);
			soundSeekBar.setProgress(currentSound);
			BootService.talkVolume = currentSound;
			break;
		case R.id.hold_talkback_relative_mute:

			// Toggles mute. Messages 6 and 7 update the icon, and talkMuted mirrors the state
			// so onCreate can restore the muted icon.
			if (BootService.speakerMuted) {
				BootService.speakerMuted = false;
				callHandler.sendEmptyMessage(6);
				BootService.talkMuted = false;
				
			} else if (!BootService.speakerMuted){
				BootService.speakerMuted = true;
				callHandler.sendEmptyMessage(7);
				BootService.talkMuted = true;
			}
			break;
		// The end-call path runs at most once. ClickGuard filters rapid repeats, and
		// endCallEnabled turns false after the first run, so a tap before finish() completes is
		// ignored.
		case R.id.hold_talkback_bt_endcall:

			// 判断是否连击
			if (!ClickGuard.isRepeatViewClick(endCallButton))
				if (endCallEnabled) {
					// 停止通知
					stopNotification();
					

					// 停止第二个计时器
					BootService.stopSecondTimer();
					
					//清空通话信息
					BootService.resetCallInfo();

					// 如果键盘锁不等于空
					if (TalkbackCalled_activity.keyguardLock != null) {
						// 重新启用键盘锁
						 TalkbackCalled_activity.keyguardLock.reenableKeyguard();
						 // The shared lock is nulled so resetProperties and onDestroy skip
						 // re-enabling it again.
						 TalkbackCalled_activity.keyguardLock = null;
					}

					// 更新通话时长
					BootService.recordRequested = 0;

					// 根据当前状态标识通话结束
					hangupWatchRunning = false;
					// Both loop flags are cleared before sendOnHook is called.
					statusWatchRunning = false;

					// 发送挂机通知
					int hangupCode = TalkbackCalled_activity.sendOnHook();
					// 根据是否挂机成功进行toast提示
					switch (hangupCode) {

					// The codes -1 and 1 show the same toast. Any other return code shows none.
					case -1:
						Toast.makeText(appContext, "通话结束!", Toast.LENGTH_SHORT)
								.show();
						break;
					case 1:
						Toast.makeText(appContext, "通话结束!", Toast.LENGTH_SHORT)
								.show();
						break;

					}
					// 重置属性
					resetProperties();
					// This is set only after resetProperties, which has already turned
					// notifications off for the closing onStop.
					endCallEnabled = false;
					finish();

				}
			break;
		}

	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		Logger.debug("lishuaishuai", " "+logPrefix + "into onCreate()");
		// This static reference to the activity is what the toasts and asset loading use.
		appContext = this;
		contactStore = EntryStore.getInstance(appContext);
		callLogStore = RecordStore.getInstance(appContext);
		setContentView(R.layout.hold_talkback);
		
		// The flag is true while the screen is showing. resetProperties clears it, and onDestroy
		// checks it.
		isActive = true;
		
		addSoundButton = (ImageButton) findViewById(R.id.hold_talkback_addsound);
		cutSoundButton = (ImageButton) findViewById(R.id.hold_talkback_cutsound);
		soundSeekBar = (SeekBar) findViewById(R.id.hold_talkback_sound_seekBar);
		photoView = (ImageView) findViewById(R.id.hold_talkback_iv_photo);
		durationView = (TextView) findViewById(R.id.hold_talkback_tv_duration);
		phoneNumberView = (TextView) findViewById(R.id.hold_talkback_tv_phonenum);
		endCallButton = (Button) findViewById(R.id.hold_talkback_bt_endcall);
		muteLayout = (RelativeLayout) findViewById(R.id.hold_talkback_relative_mute);
		muteIcon = (ImageView) findViewById(R.id.hold_talkback_iv_mute);

		// 启动第二个计时器
		BootService.startSecondTimer();

		// 创建通知
		notification = new Notification();

		// 获取当前Intent
		callIntent = getIntent();
		// 获取isDialing 状态信息
		isDialing = callIntent.getBooleanExtra("isdialing", false);

		// 注册mute按钮监听事件
		muteLayout.setOnClickListener(this);

		// 注册+音量按钮事件
		addSoundButton.setOnClickListener(this);
		// 注册音量-按钮事件
		cutSoundButton.setOnClickListener(this);

		// 注册挂断按钮事件
		endCallButton.setOnClickListener(this);

		// 恢复静音显示
		if (BootService.talkMuted) {
			// Message 7 is the same one the mute toggle sends, so a call that was muted earlier
			// reopens with the muted icon.
			callHandler.sendEmptyMessage(7);
		}

		// 获取talkback窗口启动传递数据
		callIntent = getIntent();

		// 获取isDialing状态
		isDialing = callIntent.getBooleanExtra("isdialing", false);

		remoteIp = callIntent.getStringExtra("remote_ip");
		// 远端用户电话信息
		remoteName = callIntent.getStringExtra("remote_name");
		// 联系人姓名
		displayName = remoteName;

		// 显示名称
		if (TextUtils.isEmpty(BootService.talkbackLabel)) {
			// 显示电话号码信息
			phoneNumberView.setText(remoteName.trim());
			// Storing the trimmed name means later instances show this label. onDestroy runs its
			// cleanup only while the label is empty.
			BootService.talkbackLabel = remoteName.trim();

		} else {
			phoneNumberView.setText(BootService.talkbackLabel);
		}

		Logger.debug("lishuaishuai", logPrefix
				+ "BootService.is_talkback_mute = "
				+ BootService.speakerMuted);

		// 初始化音量级别
		maxSound = 5;
		// With maxSound 5, soundStep is 0.2, one gain step per seek-bar notch.
		soundStep = (float) (1.0 / maxSound);
		Logger.info("HoldCall_activity", "maxSound = " + maxSound);
		soundSeekBar.setMax(maxSound);
		// The bar starts at level 4 of 5. gainOut is not changed here, so the gain stays at
		// BootService's value until a control is used.
		currentSound = maxSound - 1;
		Logger.info("HoldCall_activity", "currentSount = " + currentSound);
		soundSeekBar.setProgress(currentSound);
		soundSeekBar.setOnSeekBarChangeListener(new TalkbackVolumeSeekListener(this));

		// 读取拨号按键音设置
		dtmfToneEnabled = Settings.System.getInt(getContentResolver(),
				Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;

		// 创建tone 生成器
		synchronized (toneLock) {
			// The lock lets onCreate and onResume share this lazy creation. If the constructor
			// throws a RuntimeException, the field stays null and onResume tries again.
			if (toneGenerator == null) {
				try {
					toneGenerator = new ToneGenerator(
							AudioManager.STREAM_VOICE_CALL, 80);
					setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				} catch (RuntimeException e) {
					toneGenerator = null;
				}
			}
		}

		// 如果是拨号状态，拨号语音
		if (isDialing) {
			// 拨号通话音播放线程
			waitingThread = new HangupWatchThread(this);
			// After starting the thread, the UI thread blocks for 250 ms before it fills the
			// buffer.
			waitingThread.start();
			Log.i("TalkWaitingPlayback", "TalkWaitingPlayback is called");

			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			
			InputStream is1 = null;
			int file_size=0;
			try {
				is1 = appContext.getAssets().open("talk_waiting_8K.pcm");
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				// A single read of at most 80000 bytes. The count it returns becomes the end of
				// valid data in the shared buffer. The stream is closed whether or not it succeeds.
				try {
					file_size = is1.read(BootService.audioBuffer,0,80000);
				} finally {
					is1.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// The read and write positions mark the valid data. A 48,000-byte read gives the range
			// 0 to 48,000. If the read failed, file_size stays 0 and the range is empty.
			BootService.audioReadPos=0;
			BootService.audioWritePos = file_size;
			
			Log.i("TalkWaitingPlaybackThread", "waiting voice load over!,last_selected_samplerate is 8000");
		}
		
		// The status thread starts whether or not the call is dialing.
		statusThread = new TalkStatusThread(this);
		statusThread.start();
	
	}

	/**
	 * This is read from the system setting in onCreate and onResume. If the setting is absent it
	 * defaults to 1, which gives true.
	 */
	private boolean dtmfToneEnabled;
	@Override
	protected void onDestroy() {

		// Cleanup runs only when BootService.talkbackLabel is empty.
		if (TextUtils.isEmpty(BootService.talkbackLabel)) {

			// 如果键盘锁不等于空
			if (TalkbackCalled_activity.keyguardLock != null){
				// 重新启用键盘锁
				 TalkbackCalled_activity.keyguardLock.reenableKeyguard();
				 TalkbackCalled_activity.keyguardLock = null;
			}

			// Audio is restored only after resetProperties cleared isActive and neither status
			// field holds 16 or 17.
			if (!isActive && BootService.phoneConnectStatus != 16
					&&BootService.talkStatus!=17) {
				Logger.debug("lss", "调用"+logPrefix + "onDestroy()方法恢复音乐播放");
				// 恢复音频
				BootService.restoreAudioMode();
			}

		}
		// The tone generator is released under the same lock used to create it, and nulled so
		// onResume can make a new one.
		synchronized (toneLock) {
			if (toneGenerator != null) {
				toneGenerator.release();
				toneGenerator = null;
			}
		}
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;
		// The first Back press opens the home screen and is consumed, so the call screen stays
		// alive and onStop starts the background notification timer. Other keys, and repeats, go
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			returnValue = true; // 不执行父类点击事件
			}
		else{
			returnValue = super.onKeyDown(keyCode, event);// 继续执行父类的其他点击事件
		}
			return returnValue;
	}
    
	@Override
	public void onResume() {
        super.onResume();
        // This records the time each resume happens.
        resumeTime = System.currentTimeMillis();
        dtmfToneEnabled = Settings.System.getInt(getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
        // Acquire the ToneGenerator.
        synchronized (toneLock) {
            if (toneGenerator == null) {
                try {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
                    setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                } catch (RuntimeException e) {
                    toneGenerator = null;
                }
            }
        }
    }
	private ToneGenerator toneGenerator;
	String password = "";
	long resumeTime;
	@Override
	protected void onStart() {

		Logger.debug("lishuaishuai", logPrefix + " onStart()  停止通知");

		// Returning to the screen cancels any notification and timer that onStop started.
		stopNotification();

		super.onStart();
	}

	@Override
	protected void onStop() {

		// 显示系统级通知
		if (BootService.notifyManager == null && notifyEnabled) {

			// 通知运行标记
			notifyRunning = true;
			// notifyRunning is set again so the task created below counts from a running state.
			Logger.debug("lishuaishuai" + logPrefix, " into startNotifiTask()");
			// 通知计时起点
			notifyElapsed = BootService.talkSeconds;
			// 创建定时通知任务
			notifyTimerTask = new TalkbackTimerTask(this);
			// 创建定时器
			notifyTimer = new Timer(true);
			// 通知任务运行，设置延迟运行和间隔运行时间（毫秒数）
			notifyTimer.schedule(notifyTimerTask, 1 * 1000, 1 * 1000);

			// The timer is also stored in BootService, so stopNotification in any instance can
			// cancel it.
			BootService.talkNotifyTimer = notifyTimer;

			// 通知管理
			BootService.notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// 通知标志信息
			notification.icon = R.drawable.small_dialing_button_forbid;
			// 通知内容
			notification.tickerText = displayName;

			// 建立一个跳转通知对象
			notifyIntent = PendingIntent.getActivity(this, 0, new Intent(this,
					MainActivity.class), 0);
			// 常驻通知，点击后自动取消
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			// ONGOING_EVENT and AUTO_CANCEL are OR-ed into flags.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// 接收定时任务
			notifyHandler = new TalkbackNotificationHandler(this);

		}

		super.onStop();
	}

}
