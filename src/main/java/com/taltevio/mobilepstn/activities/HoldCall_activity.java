/*
 * Runs the screen for a call in progress. It shows the caller's number, locale, name and photo,
 * and it handles call volume, mute, recording, DTMF keys, transfer to another online handset and a
 * handwritten memo. Most call state lives in static fields of BootService: onCreate reads them to
 * rebuild the screen, and the click handlers and end-call paths write them back. Ending a call,
 * through the end-call button or saveCallAndClose, stores any running recording, hangs up, writes
 * a call-log record, saves a drawn memo as a PNG and resets the shared state. onStop starts an
 * ongoing notification with a one-second timer when the screen leaves view during a call, and
 * onStart cancels it again.
 */
package com.taltevio.mobilepstn.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevio.mobilepstn.adapter.TransferHandsetAdapter;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.calllog.AddressLocator;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.database.RecordStore;
import com.taltevio.mobilepstn.database.SegmentStore;
import com.taltevio.mobilepstn.model.HandsetEntry;
import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.ui.BitmapView;
import com.taltevio.mobilepstn.utils.CircleBitmapHelper;
import com.taltevio.mobilepstn.utils.ClickGuard;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.mobilepstn.utils.MiscUtils;
import com.taltevio.mobilepstn.utils.PinyinConverter;
import com.taltevio.padmobilepstn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 来电／去电通话界面
 */
public class HoldCall_activity extends Activity implements
		View.OnClickListener, View.OnKeyListener, View.OnLongClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener {

	// for chg tab icons
	private List<View> sideIcons;
	// for chg tab center area
	private List<View> rightPanels;
	/**
	 * Holds the thread started on each memo finger lift to run DelayRunnable; every ACTION_UP
	 * replaces it with a new thread.
	 */
	public static Thread drawThread;

	/**
	 * Static, so it is created once when the class loads and is shared by every instance of this
	 * screen.
	 */
	public static Handler durationHandler = new HoldCallTimerHandler();

	private TextView dialOneText;
	private TextView dialTwoText;
	private TextView dialThreeText;
	private TextView dialFourText;
	private TextView dialFiveText;
	private TextView dialSixText;
	private TextView dialSevenText;
	private TextView dialEightText;
	private TextView dialNineText;
	private TextView dialZeroText;
	private TextView dialStarText;
	private TextView dialPoundText;

	/**
	 * Copied from the "isdialing" extra. It picks call type 2 over 1 for the log record, and it
	 * decides whether the first start time is "now" or the intent's callLogDate.
	 */
	Boolean isDialing;
	String logTag = "HoldCall_activity";
	
	boolean panelReset = true;

	ImageView photoView;
	RelativeLayout handsetsLayout;
	RelativeLayout memoLayout;
	RelativeLayout keyboardLayout;

	RelativeLayout rightMemoLayout;

	RelativeLayout recordLayout;

	RelativeLayout muteLayout;
	ImageView handsetsIcon;
	ImageView memoIcon;
	ImageView keyboardIcon;

	ImageView recordIcon;
	ImageView muteIcon;

	private EditText digitsInput;
	ListView handsetListView;
	LinearLayout rightKeyboardLayout;

	/**
	 * A number that starts with two spaces hides the number view in onCreate and shows as "未知号码"
	 * in the notification text.
	 */
	String phoneNumber = "";
	String locale = "";
	String contactName = "";

	/**
	 * Set by savePicture to the file it writes. Callers pass it to addNoteSegment right after, so
	 * it must be read before the next save.
	 */
	public static String picturePath = "";

	byte[] photoBytes;
	/**
	 * Start of the call in epoch milliseconds. It is stored as a decimal string in the call-log
	 * record.
	 */
	long callStartTime;
	/**
	 * Non-null only after cropMemoBitmap has cut a drawn region. Each end-of-call path treats that
	 * as a memo waiting to be saved.
	 */
	Bitmap savedBitmap;
	//  时间显示
	static TextView durationText;
	/**
	 * Static, so the initializer copies BootService.callSeconds only once, when the class loads.
	 * It is written to the call log as the call length, and initializeProperty2 sets it back to 0.
	 */
	static int recordLength = BootService.callSeconds;
	/**
	 * Falls back to -3 when the launch intent has no contactId; the shown code only logs it.
	 */
	int contactId;

	/**
	 * minX, minY, maxX and maxY are the bounding box of the memo strokes. -1000 in the min fields
	 * means "no point yet". Points are clamped to x 0..430 and y 0..548. clearMemoDrawing and
	 * cropMemoBitmap reset all four.
	 */
	public static int minX = 0 - 1000;
	public static int minY = 0 - 1000;
	public static int maxX = 0;
	public static int maxY = 0;

	/**
	 * Finger-down and finger-up coordinates of the current memo stroke. They are used with the
	 * current point to grow the bounding box.
	 */
	int downX = 0;
	int downY = 0;
	int upX = 0;
	int upY = 0;
	/**
	 * false from a memo ACTION_DOWN until the matching ACTION_UP.
	 */
	public boolean hasStroke = false;
	int spareX = 0;
	int spareY = 0;
	/**
	 * Set on finger lift. It makes onTouch redraw every stored segment from strokes.
	 */
	private boolean strokeEnded = false;
	/**
	 * true only while the memo panel is selected. All drawing logic in onTouch is skipped when it
	 * is false.
	 */
	private boolean memoMode = false;
	/**
	 * Each entry is one two-point segment, {prev, last}. It is appended while drawMode is 0 and
	 * cleared by cropMemoBitmap.
	 */
	private List<List<int[]>> strokes;
	/**
	 * 0 enables drawing and lets cropMemoBitmap keep the drawn region; -1 disables both. Touching
	 * any dial key sets it to -1.
	 */
	private int drawMode = -1;
	/**
	 * 0 after a memo finger down, 1 while moving, -1 right after a lift. It decides where each
	 * drawn segment starts.
	 */
	private int touchState = -1;
	int geometryId = -1;
	/**
	 * Row picked in the handset list. It indexes both handsets and
	 * TransferHandsetAdapter.progressBars.
	 */
	public static int selectedIndex = 0;
	/**
	 * Set to true just before saveCallAndClose starts MainActivity for a screen opened from the
	 * program.
	 */
	public static boolean returnToMain;
	/**
	 * 2 when isDialing is true, otherwise 1. It is written into the call-log record.
	 */
	int callType;
	TextView phoneNumText;
	TextView localeText;
	TextView nameText;
	Button endCallButton;
	// 侧边栏音量增加控件
	ImageButton addSoundButton;
	ImageButton cutSoundButton;

	// 提示响铃
	private ToneGenerator toneGenerator;
	/**
	 * Guards the lazy creation of toneGenerator, which onCreate and onResume both attempt.
	 */
	private Object toneLock = new Object();
	/** 是否在拨号发送dtmf音 */
	private boolean dtmfToneEnabled;
	private com.android.phone.ek dtmfHelper = new com.android.phone.ek();

	// 当前是否正在通话中
	public static boolean callInProgress;

	boolean stateFlag;
	/**
	 * Set to true before StatusMonitorThread starts in onCreate. The end-call button clears it.
	 */
	boolean isMonitoring;
	/**
	 * One Notification object, reused. onStop fills in its icon, ticker text and flags.
	 */
	Notification notification;
	PendingIntent pendingIntent;
	Message pendingMessage;

	Handler notificationHandler;
	/**
	 * The code sends 4 when recording starts and 5 when it stops. It sends 7 when mute turns on
	 * and 6 when mute turns off.
	 */
	final Handler firstHandler = new HoldCallMessageHandler(this);
	/**
	 * Replaced by BootService.getOtherPhones() each time the handset panel is opened. Its order
	 * must match the rows of the adapter built from it.
	 */
	ArrayList<HandsetEntry> handsets;
	
	Context context;
	EntryStore contactStore;

	private CircleBitmapHelper imageDecoder;
	/**
	 * lastDownTime and lastUpTime are static. A memo touch that starts more than 1000 ms after the
	 * last lift re-initialises the memo bitmaps.
	 */
	public static long lastDownTime;
	public static long lastUpTime;

	/**
	 * callLogStore takes the call records. recordStore takes the recording and memo-image
	 * segments.
	 */
	RecordStore callLogStore;
	SegmentStore recordStore;

	private SharedPreferences programPrefs;
	/**
	 * Read once in onCreate from the "programSP" preferences. When true, saveCallAndClose opens
	 * MainActivity before finishing.
	 */
	boolean openedFromProgram;

	/**
	 * 1 / maxVolume, so 0.2 with five steps. Each volume level becomes gainOut = level × 0.2, a
	 * range of 0.0 to 1.0.
	 */
	float volumeStep;
	/**
	 * Starts from BootService.callVolume, but onCreate overwrites it with maxVolume - 1 = 4.
	 */
	int currentVolume = BootService.callVolume;
	int maxVolume = 5;

	// seekBar对象
	SeekBar volumeSeekBar;

	Intent launchIntent;

	MyApplication app;
	
	/**
	 * Threshold in MB for free internal and SD space. Below it, recordings, call records and memo
	 * images are not stored.
	 */
	public static int minFreeSpaceMb = 50;

	/**
	 * Builds the call screen, opens the stores, starts the status thread and the call tick timer,
	 * and restores mute and recording icons and caller details from BootService. It then fixes the
	 * call start time, sets up the volume bar and creates the DTMF tone generator.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("lsl", "  oncreate开始  " + System.currentTimeMillis());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or Android throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hold_called);

		app = (MyApplication) getApplication();

		// 用于判断是否返回主界面
		programPrefs = getSharedPreferences("programSP",Context.MODE_PRIVATE);
		openedFromProgram = programPrefs.getBoolean("isOpenProgram", false);
		Logger.debug("lss", "执行了  " + logTag + " 类中的onCreate()方法"
				+ " isOpenProgram = " + openedFromProgram);

		imageDecoder = new CircleBitmapHelper();
		handsets = new ArrayList<HandsetEntry>();

		// The flag is set before StatusMonitorThread is started with this activity, so it is
		// already true when the thread first runs.
		isMonitoring = true;
		runningThread = new StatusMonitorThread(this);
		runningThread.start();

		returnToMain = false;
		strokes = new ArrayList<List<int[]>>();

		// Records status code 3 in the service and marks the call connected. The end-call button
		// acts only while callConnected is true.
		BootService.phoneConnectStatus = 3;
		callConnected = true;
		context = this;
		
		//  初始化代理
		contactStore = EntryStore.getInstance(context);
		callLogStore = RecordStore.getInstance(context);
		recordStore = SegmentStore.getInstance(context);

		callInProgress = true;

		addSoundButton = (ImageButton) findViewById(R.id.hold_call_addsound);

		// 侧边栏音量减少控件
		cutSoundButton = (ImageButton) findViewById(R.id.hold_call_cutsound);

		volumeSeekBar = (SeekBar) findViewById(R.id.hold_call_sound_seekBar);
		photoView = (ImageView) findViewById(R.id.hold_call_iv_photo);

		//  时间显示
		durationText = (TextView) findViewById(R.id.hold_call_tv_duration);
		nameText = (TextView) findViewById(R.id.hold_call_tv_name);
		localeText = (TextView) findViewById(R.id.hold_call_tv_locale);
		phoneNumText = (TextView) findViewById(R.id.hold_call_tv_phonenum);
		endCallButton = (Button) findViewById(R.id.hold_call_bt_endcall);

		handsetsLayout = (RelativeLayout) findViewById(R.id.hold_call_relative_to_handsets);
		memoLayout = (RelativeLayout) findViewById(R.id.hold_call_relative_memo);
		keyboardLayout = (RelativeLayout) findViewById(R.id.hold_call_relative_keyboard);
		muteLayout = (RelativeLayout) findViewById(R.id.hold_call_relative_mute);
		recordLayout = (RelativeLayout) findViewById(R.id.hold_call_relative_record);

		handsetListView = (ListView) findViewById(R.id.hold_call_right_to_handsets_lv);
		rightMemoLayout = (RelativeLayout) findViewById(R.id.hold_call_right_memo);
		rightKeyboardLayout = (LinearLayout) findViewById(R.id.hold_call_right_keyboard);

		handsetsIcon = (ImageView) findViewById(R.id.hold_call_iv_handsets);
		memoIcon = (ImageView) findViewById(R.id.hold_call_iv_memo);
		keyboardIcon = (ImageView) findViewById(R.id.hold_call_iv_keyboard);
		muteIcon = (ImageView) findViewById(R.id.hold_call_iv_mute);
		recordIcon = (ImageView) findViewById(R.id.hold_call_iv_record);

		digitsInput = (EditText) findViewById(R.id.digits);

		dialOneText = (TextView) findViewById(R.id.bt_dial_one);
		dialTwoText = (TextView) findViewById(R.id.bt_dial_two);
		dialThreeText = (TextView) findViewById(R.id.bt_dial_three);
		dialFourText = (TextView) findViewById(R.id.bt_dial_four);
		dialFiveText = (TextView) findViewById(R.id.bt_dial_five);
		dialSixText = (TextView) findViewById(R.id.bt_dial_six);
		dialSevenText = (TextView) findViewById(R.id.bt_dial_seven);
		dialEightText = (TextView) findViewById(R.id.bt_dial_eight);
		dialNineText = (TextView) findViewById(R.id.bt_dial_nine);
		dialZeroText = (TextView) findViewById(R.id.bt_dial_zero);
		dialStarText = (TextView) findViewById(R.id.bt_dial_star);
		dialPoundText = (TextView) findViewById(R.id.bt_dial_pound);

		memoView = (BitmapView) findViewById(R.id.bitmapView);
		memoView.setOnTouchListener(this);
		memoView.setOnClickListener(this);
		memoView.setOnLongClickListener(this);
		// Save and cancel use separate listener classes that receive this activity.
		// enableMemoButtons and the MOVE branch of onTouch toggle whether they respond.
		memoSaveButton = (Button) findViewById(R.id.hold_call_memo_save_bt);
		memoSaveButton.setOnClickListener(new SaveNoteClickListener(this));
		memoCancelButton = (Button) findViewById(R.id.hold_call_memo_cancel_bt);
		memoCancelButton.setOnClickListener(new CaptureClickListener(this));

		// 开始计时
		BootService.startTickTimer();

		notification = new Notification();

		//  右侧面板
		rightPanels = new ArrayList<View>();
		// The order matters: index 0 is the handset list, 1 the memo and 2 the keypad. showPanel
		// and changedImage use the same indexes, and sideIcons follows the same order.
		rightPanels.add(handsetListView);
		rightPanels.add(rightMemoLayout);
		rightPanels.add(rightKeyboardLayout);

		// 侧边栏
		sideIcons = new ArrayList<View>();
		sideIcons.add(handsetsIcon);
		sideIcons.add(memoIcon);
		sideIcons.add(keyboardIcon);

		handsetsLayout.setOnClickListener(this);
		memoLayout.setOnClickListener(this);
		keyboardLayout.setOnClickListener(this);
		muteLayout.setOnClickListener(this);
		recordLayout.setOnClickListener(this);

		addSoundButton.setOnClickListener(this);
		cutSoundButton.setOnClickListener(this);

		// DialerKeyListener limits the field to dialable characters, so handleChars' synthetic key
		// events can only insert digits, * and #.
		digitsInput.setKeyListener(DialerKeyListener.getInstance());
		digitsInput.setOnClickListener(this);
		digitsInput.setOnKeyListener(this);

		dialOneText.setOnClickListener(this);
		dialTwoText.setOnClickListener(this);
		dialThreeText.setOnClickListener(this);
		dialFourText.setOnClickListener(this);
		dialFiveText.setOnClickListener(this);
		dialSixText.setOnClickListener(this);
		dialSevenText.setOnClickListener(this);
		dialEightText.setOnClickListener(this);
		dialNineText.setOnClickListener(this);
		dialZeroText.setOnClickListener(this);
		dialStarText.setOnClickListener(this);
		dialPoundText.setOnClickListener(this);

		// Touch listeners only recolor the keys. The digit is still entered by onClick, because
		// onTouch does not consume the event.
		dialOneText.setOnTouchListener(this);
		dialTwoText.setOnTouchListener(this);
		dialThreeText.setOnTouchListener(this);
		dialFourText.setOnTouchListener(this);
		dialFiveText.setOnTouchListener(this);
		dialSixText.setOnTouchListener(this);
		dialSevenText.setOnTouchListener(this);
		dialEightText.setOnTouchListener(this);
		dialNineText.setOnTouchListener(this);
		dialZeroText.setOnTouchListener(this);
		dialStarText.setOnTouchListener(this);
		dialPoundText.setOnTouchListener(this);

		endCallButton.setOnClickListener(this);

		// Re-applies the mute icon (7) and the recording icon (4) from BootService state, because
		// the mute and record handlers below set callMuted and callRecording together with these
		// messages.
		if (BootService.callMuted) {
			firstHandler.sendEmptyMessage(7);
		}

		if (BootService.callRecording) {
			// 改变图标
			firstHandler.sendEmptyMessage(4);
		}

		// Extras from the launching screen. A missing name or photo is filled from the BootService
		// cache below.
		launchIntent = getIntent();
		isDialing = launchIntent.getBooleanExtra("isdialing", false);
		phoneNumber = launchIntent.getStringExtra("phone_number");
		contactName = launchIntent.getStringExtra("name");
		photoBytes = launchIntent.getByteArrayExtra("photo");
		contactId = launchIntent.getIntExtra("contactId", -3);

		// A lastActivityTime of 0 means this is the first screen for the call. An outgoing call
		// then starts at "now", and an incoming call starts at the callLogDate extra, or "now"
		// when that is absent. Later recreations reuse the stored value, so the logged start time
		// stays fixed across screens.
		if (BootService.lastActivityTime == 0) {
			if (isDialing) {
				callStartTime = System.currentTimeMillis();
				BootService.lastActivityTime = callStartTime;

			} else {
				callStartTime = launchIntent.getLongExtra("callLogDate",
						System.currentTimeMillis());
				BootService.lastActivityTime = callStartTime;
			}
		} else {
			callStartTime = BootService.lastActivityTime;
		}

		System.out.println(logTag + " lian xi ren de id = " + contactId);
		
		// A number with two leading spaces hides the number view instead of showing it.
		if(phoneNumber.startsWith("  ")){
			phoneNumText.setVisibility(View.GONE);
		}else{
			phoneNumText.setVisibility(View.VISIBLE);
			phoneNumText.setText(phoneNumber);
		}

		// BootService.callLocale, callContactName and callPhoto cache the locale, name and photo for
		// the current call, so a recreated screen shows the same values without looking them up
		// again. BootService.resetAllState() is expected to clear them between calls.
		if (TextUtils.isEmpty(BootService.callLocale)) {
			// The lookup runs only when copying the address database succeeds. An empty result
			// hides the view and is not cached, so the next screen for this call tries again.
			if (MiscUtils.copyAddressDatabase(context)) {
				locale = AddressLocator.findAddress(context, phoneNumber);
				if (TextUtils.isEmpty(locale)) {
					localeText.setVisibility(View.GONE);
				} else {
					localeText.setVisibility(View.VISIBLE);
					localeText.setText(locale);
					BootService.callLocale = locale;
				}
			}
		} else {
			locale = BootService.callLocale;
			localeText.setText(BootService.callLocale);
		}

		// A missing name is shown and cached as "未知", so later screens for the same call skip this
		// branch.
		if (TextUtils.isEmpty(BootService.callContactName)) {
			if (TextUtils.isEmpty(contactName)) {
				this.nameText.setText("未知");
				BootService.callContactName = "未知";
			} else {
				this.nameText.setText(contactName);
				BootService.callContactName = contactName;
			}
		} else {
			this.nameText.setText(BootService.callContactName);
		}

		// The cached photo wins over the intent bytes. Bytes from the intent are cached only when
		// no cached photo exists.
		if (BootService.callPhoto != null && BootService.callPhoto.length > 0) {
			photoView.setImageBitmap(imageDecoder.toCircle(BootService.callPhoto));
		} else if (photoBytes != null && photoBytes.length > 0) {
			photoView.setImageBitmap(imageDecoder.toCircle(photoBytes));
			BootService.callPhoto = photoBytes;
		}
		
		// Five volume steps of 0.2 each; the bar starts at step 4.
		maxVolume = 5;
		volumeStep = (float) (1.0 / maxVolume);
		Logger.info(logTag, "maxSound = " + maxVolume);
		volumeSeekBar.setMax(maxVolume);
		currentVolume = maxVolume - 1;
		Logger.info(logTag, "oneVolume = " + volumeStep);
		Logger.info(logTag, "currentSount = " + currentVolume);
		volumeSeekBar.setProgress(currentVolume);

		volumeSeekBar
				.setOnSeekBarChangeListener(new VolumeSeekListener(this));

		// The system DTMF-tone setting defaults to 1 (on) when it is absent.
		dtmfToneEnabled = Settings.System.getInt(this.getContentResolver(),Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
		synchronized (toneLock) {
			if (toneGenerator == null) {
				try {
					// The generator plays on the voice-call stream at volume 80.
					// setVolumeControlStream makes the hardware volume keys adjust that stream. If
					// construction throws RuntimeException, the field stays null and onResume
					// tries again.
					toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL,
							80);
					this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				} catch (RuntimeException e) {
					toneGenerator = null;
				}
			}
		}

		resetMemoView();
		Logger.debug("lsl", "  oncreate完事  " + System.currentTimeMillis());
	}

	/* 重写 Activity的退出键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press, with repeat count 0, opens the home screen instead of finishing, so
		// the call screen stays alive; returning true consumes the key. Repeats and other keys go
		// to the default handling.
		int repeatCount = event.getRepeatCount();
		boolean ifKeyDown = false;
		if(keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0){
			Intent openMain = new Intent(Intent.ACTION_MAIN);
			openMain.addCategory(Intent.CATEGORY_HOME);
			startActivity(openMain);
			ifKeyDown = true;
		}else{
			Logger.debug("HoldCall_activity", "onKeyDown() into  else ");
			ifKeyDown = super.onKeyDown(keyCode, event);
		}

		return ifKeyDown;
	}

	/**
	 * 改变右侧面板的show/hide状态
	 */
	private void showPanel(View v) {
		// Works as a toggle driven by isShowView and oldView. Picking a different panel always
		// shows it and hides the other two. Picking the same panel again hides all three and
		// resets the icons. Example: memo shows the memo panel and isShowView becomes false; memo
		// again hides everything and sets it true; keypad next is a different view, so it is
		// shown.
		Logger.debug("lss", "isShowView(View v)  isShowView = " + isShowView);
		Logger.debug("lss", "oldView != null && oldView != v = " + (oldView != null && oldView != v));
		if(oldView != null && oldView != v){
			isShowView = true;
		}
		if (isShowView) {
			oldView = v;
			Logger.debug("lss", " v = " + v);
			v.setVisibility(View.VISIBLE);
			// A view not in rightPanels gives index -1, so no other panel is hidden.
			switch (rightPanels.indexOf(v)) {
			case 0:
				rightPanels.get(1).setVisibility(View.GONE);
				rightPanels.get(2).setVisibility(View.GONE);

				break;
			case 1:
				rightPanels.get(0).setVisibility(View.GONE);
				rightPanels.get(2).setVisibility(View.GONE);

				break;
			case 2:
				rightPanels.get(0).setVisibility(View.GONE);
				rightPanels.get(1).setVisibility(View.GONE);

				break;
			}
			isShowView = false;
		} else {
			Logger.debug("lss", " into isShowView() else ");
			rightPanels.get(0).setVisibility(View.GONE);
			rightPanels.get(1).setVisibility(View.GONE);
			rightPanels.get(2).setVisibility(View.GONE);

			handsetsIcon
					.setImageResource(R.drawable.to_handsets_normal);
			memoIcon
					.setImageResource(R.drawable.memoranda_normal);
			keyboardIcon
					.setImageResource(R.drawable.ic_dialpad_normal);

			isShowView = true;
		}
	}

	/**
	 * 把按键输入到拨号框
	 */
	private void handleChars(int keyCode) {

		dtmfHelper.b();

		// A synthetic key-down goes through the field's DialerKeyListener, which inserts the
		// character at the cursor.
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		digitsInput.onKeyDown(keyCode, keyEvent);

		// 光标在末尾时隐藏光标
		int N = digitsInput.length();
		if (N == digitsInput.getSelectionStart() && N == digitsInput.getSelectionEnd()) {
			digitsInput.setCursorVisible(false);
		}

	}

	// 把便签图片保存到SD卡
	public static void savePicture(Bitmap bmap2) {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		// Copies the top-left 430×513 pixels. createBitmap throws IllegalArgumentException if the
		// source is smaller than that.
		Bitmap bm = Bitmap.createBitmap(bmap2, 0, 0, 430, 513);
		File f = new File(path + "/PADMobilePSTN/pic/");
		if (!f.exists()) {
			f.mkdirs();
		}
		String time;

		// The file name is a timestamp to the second with a 24-hour "kk" hour, so two saves within
		// one second use the same name.
		time = DateFormat.format("yyyy.MM.dd.kk.mm.ss", new Date()).toString();
		// The path is set before the write, so it names the target file even when the write below
		// fails.
		picturePath = path + "/PADMobilePSTN/pic/" + time + ".png";

		try {
			FileOutputStream out = new FileOutputStream(picturePath);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 手动切换转子机
	 *
	 * @param position 子机列表中的位置
	 */
	public final void sendSwitchRequest(int position) {
		// Builds the ASCII frame "HEADSR000SWTOSON000" + id + number, then overwrites the two
		// "000" fields. The first, bytes 6..8, gets the byte length minus 9, written
		// right-aligned. The second, bytes 16..18, gets that value minus 10. Example: id "2" and
		// number "8001" make 24 bytes, so r = 15 and bytes 7..8 become "15". d = 5 is written into
		// byte 18.
		String msg = "HEADSR" + "000" + "SWTOSON" + "000";
		String finalMsg = msg + handsets.get(position).getId() + handsets.get(position).getNumber();
		// The lengths count encoded bytes, not characters, so the fields match what is written.
		byte[] data = finalMsg.getBytes();
		int r = data.length - 9;

		byte[] hBytes = String.valueOf(r).getBytes();
		if (r < 10) {
			data[8] = hBytes[0];
		} else if (r < 100) {
			data[7] = hBytes[0];
			data[8] = hBytes[1];
		} else {
			data[6] = hBytes[0];
			data[7] = hBytes[1];
			data[8] = hBytes[2];
		}

		int d = r - 10;
		byte[] dBytes = String.valueOf(d).getBytes();
		if (d < 10) {
			data[18] = dBytes[0];
		} else if (d < 100) {
			data[17] = dBytes[0];
			data[18] = dBytes[1];
		} else {
			data[16] = dBytes[0];
			data[17] = dBytes[1];
			data[18] = dBytes[2];
		}
		Logger.info("移动固话", "转子机命令 hex data::"
				+ BootService.bytesToHex(data, data.length));

		try {
			// An IOException is only printed; the request is not retried.
			BootService.controlOut.write(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 挂断电话的行为
	 */
	public final void saveCallAndClose() {

		// Ends the call from code. The order is: store any running recording, hang up, stop the
		// tick timer, write the call record, optionally open MainActivity, finish, reset shared
		// state, and then save the memo.
		BootService.audioOpenCount = 0;

		// recordRequested == 1 means a recording is running. It is stopped and stored before the line
		// is hung up, and the segment is added only when more than minFreeSpaceMb MB of internal
		// storage is free.
		if (BootService.recordRequested == 1) {
			// The recording is stopped and its segment is stored while the recording path and
			// start time in BootService are still set, before resetAllState clears shared state.
			BootService.recordRequested = 0;
			firstHandler.sendEmptyMessage(5);
			//		当内存不足时阻止添加录音文件
			float systemSize = getSystemFreeSpace();
			if(systemSize > minFreeSpaceMb){
				recordStore.addSegment(contactName, photoBytes, phoneNumber, BootService.recordFilePath,
						BootService.recordStartTime);
				Toast.makeText(getApplicationContext(), "录音保存成功！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "内存不足，不能保存录音！", Toast.LENGTH_SHORT).show();
			}

		}

		// 挂机
		IncomingCall_activity.hangUpCall();
		// callInProgress is cleared here, and again in initializeProperty2.
		callInProgress = false;

		if (isDialing) {
			callType = 2;

		} else {
			callType = 1;
		}

		// 停止通话计时
		BootService.stopTickTimer();
		float systemSize = getSystemFreeSpace();
		if(systemSize > minFreeSpaceMb){
			// The pinyin converter is created lazily and kept on the application object, so later
			// calls reuse it.
			if(app.phoneUtils == null){
				app.phoneUtils = new PinyinConverter();
			}
			String displayFullName = app.phoneUtils.toPinyin(contactName);
			// Stores the name, its pinyin, the photo, the number, the start time as a string,
			// recordLength in seconds and callType.
			callLogStore.addRecord(contactName, displayFullName, photoBytes, phoneNumber, String.valueOf(callStartTime), recordLength,
					callType);
		}else{
			Toast.makeText(getApplicationContext(), "内存不足，不能保存通话记录！", Toast.LENGTH_SHORT).show();
		}

		Logger.debug("lss", logTag + " 转子机成功 isOpenProgram =  " + openedFromProgram);

		if(openedFromProgram){
			returnToMain = true;
			Intent login = new Intent(context, MainActivity.class);
			this.startActivity(login);
		}

		// finish only schedules the teardown, so the code below still runs on this instance before
		// onDestroy.
		finish();

		BootService.resetAllState();

		initializeProperty2();

		if (savedBitmap != null) {

			// posY 0 with posX ≤ 2 is the state resetMemoView leaves, meaning nothing was written.
			// The method then returns early and also skips the writeBitmap recycle at the end.
			if (memoView.posY == 0 && memoView.posX <= 2) {
				return;
			}
			// A memo image is saved only when both SD and internal storage have more than
			// minFreeSpaceMb MB free.
			if(getSdCardFreeSpace() > minFreeSpaceMb && getSystemFreeSpace() > minFreeSpaceMb){
				savePicture(memoView.writeBitmap);
				recordStore.addNoteSegment(contactName, photoBytes, phoneNumber,
						picturePath, System.currentTimeMillis());
				Toast.makeText(getApplicationContext(), "便签保存成功！", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getApplicationContext(), "内存不足，便签保存失败！", Toast.LENGTH_LONG).show();
			}
			resetMemoView();
			MiscUtils.recycleBitmap(savedBitmap);
			savedBitmap = null;
			clearMemoDrawing();

		} else if (memoView.writeBitmap != null) {
			// Without a cropped segment, the memo is saved only once writing has gone past row 511
			// (posY > 511).
			if (memoView.posY > 511){
				if(getSdCardFreeSpace() > minFreeSpaceMb && getSystemFreeSpace() > minFreeSpaceMb){
					savePicture(memoView.writeBitmap);
					recordStore.addNoteSegment(contactName, photoBytes, phoneNumber,
							picturePath, System.currentTimeMillis());
					Toast.makeText(getApplicationContext(), "便签保存成功！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "内存不足，便签保存失败！", Toast.LENGTH_LONG).show();
				}
				resetMemoView();
				MiscUtils.recycleBitmap(savedBitmap);
				savedBitmap = null;
				clearMemoDrawing();
				drawMode = 0;
			}

		}

		// 回收
		MiscUtils.recycleBitmap(memoView.writeBitmap);

	}


	/**
	 * 获取当前系统的可用内存
	 * @return 可用空间（MB）
	 */
	public static float getSystemFreeSpace(){
		// Free MB = available blocks × block size ÷ 1,048,576, using long arithmetic. Example:
		// 25,600 blocks × 4,096 bytes = 104,857,600 bytes, which is 100.0 MB.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		float availableSpaceMB = availableBlocks * blockSize * 1.0f / (1024 * 1024);

		return availableSpaceMB;
	}


	/**
	 * Only MEDIA_MOUNTED counts. A read-only mount reports MEDIA_MOUNTED_READ_ONLY and returns
	 * false.
	 */
	static boolean isSdCardMounted()
	{
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 计算SD卡的剩余空间
	 *
	 * @return 可用空间（MB）
	 */
	static float getSdCardFreeSpace() {

		// Same block arithmetic as getSystemFreeSpace, applied to external storage.
		File path = Environment.getExternalStorageDirectory();

		StatFs stat = new StatFs(path.getPath());

		long blockSize = stat.getBlockSize();

		long availableBlocks = stat.getAvailableBlocks();

		float availableSpaceMB = availableBlocks * blockSize * 1.0f / (1024 * 1024);
		return availableSpaceMB;
	}

	/**
	 * Clears the dialing flag, stops the tick timer, saves any pending memo, restores the audio
	 * mode if no call is in progress, frees the memo bitmaps and swaps to an empty layout.
	 */
	@Override
	protected void onDestroy() {
		Logger.debug("stopNotifi", " onDestroy() BootService.HoldCallTimer = " + BootService.tickTimer);
		Logger.debug("lss", "进入 onDestroy() 生命周期方法了");

		MyApplication.dialing = false;
		BootService.stopTickTimer();
		if (savedBitmap != null) {

			// This is the negation of the "nothing written" test in saveCallAndClose. Here only
			// internal free space is checked before saving.
			if (memoView.posY != 0 || !(memoView.posX <= 2)) {
				float systemSize = getSystemFreeSpace();
				if(systemSize > minFreeSpaceMb){
					savePicture(memoView.writeBitmap);
					recordStore.addNoteSegment(contactName, photoBytes, phoneNumber,
							picturePath, System.currentTimeMillis());
					Toast.makeText(getApplicationContext(), "便签保存成功！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "内存不足，便签保存失败！", Toast.LENGTH_LONG).show();
				}
				resetMemoView();
				MiscUtils.recycleBitmap(savedBitmap);
				savedBitmap = null;
				clearMemoDrawing();
				drawMode = 0;
				// 回收
				MiscUtils.recycleBitmap(memoView.writeBitmap);
			}

		} else {
			// With no cropped segment, the same posY > 511 rule applies as in the other save
			// paths.
			if (memoView.writeBitmap != null && memoView.posY > 511) {
				float systemSize = getSystemFreeSpace();
				if(systemSize > minFreeSpaceMb){
					savePicture(memoView.writeBitmap);
					recordStore.addNoteSegment(contactName, photoBytes, phoneNumber,
							picturePath, System.currentTimeMillis());
					Toast.makeText(getApplicationContext(), "便签保存成功！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "内存不足，便签保存失败！", Toast.LENGTH_LONG).show();
				}
				resetMemoView();
				MiscUtils.recycleBitmap(savedBitmap);
				savedBitmap = null;
				clearMemoDrawing();
				drawMode = 0;
			}
			// 回收
			MiscUtils.recycleBitmap(memoView.writeBitmap);
		}

		// Audio mode is restored only once the call has been marked over, so a screen destroyed in
		// the middle of a call leaves audio alone.
		if (!callInProgress) {
			BootService.restoreAudioMode();
		}

		memoView.releaseBitmaps();
		MiscUtils.recycleBitmap(savedBitmap);
		// Clearing the static reference stops it from holding this destroyed screen's view.
		durationText = null;

		// Swapping in an empty layout detaches this screen's view tree before super.onDestroy.
		setContentView(R.layout.null_view);
		super.onDestroy();
	}

	/**
	 * Each keypad key first inserts its character and then sends the field's last character as
	 * DTMF. Side-bar clicks switch panels, change volume, toggle mute or recording, or end the
	 * call.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_dial_one:

			handleChars(KeyEvent.KEYCODE_1);
			sendDtmfCommand();
			break;

		case R.id.bt_dial_two:

			handleChars(KeyEvent.KEYCODE_2);
			sendDtmfCommand();
			break;

		case R.id.bt_dial_three:

			handleChars(KeyEvent.KEYCODE_3);
			sendDtmfCommand();
			break;

		case R.id.bt_dial_four:

			handleChars(KeyEvent.KEYCODE_4);
			sendDtmfCommand();
			break;

		case R.id.bt_dial_five:

			handleChars(KeyEvent.KEYCODE_5);
			sendDtmfCommand();
			break;

		case R.id.bt_dial_six:

			handleChars(KeyEvent.KEYCODE_6);
			sendDtmfCommand();
			break;

		case R.id.bt_dial_seven:

			handleChars(KeyEvent.KEYCODE_7);
			sendDtmfCommand();
			break;

		case R.id.bt_dial_eight:

			handleChars(KeyEvent.KEYCODE_8);
			sendDtmfCommand();
			break;

		case R.id.bt_dial_nine:
			handleChars(KeyEvent.KEYCODE_9);
			sendDtmfCommand();
			break;

		case R.id.bt_dial_star:

			handleChars(KeyEvent.KEYCODE_STAR);
			sendDtmfCommand();

			break;

		case R.id.bt_dial_zero:

			handleChars(KeyEvent.KEYCODE_0);
			sendDtmfCommand();

			break;

		case R.id.bt_dial_pound:

			handleChars(KeyEvent.KEYCODE_POUND);
			sendDtmfCommand();
			break;

		case R.id.hold_call_cutsound:
			// Volume is floored at 0 and written both to gainOut and to BootService.callVolume.
			// Example: level 3 gives gainOut 3 × 0.2 = 0.6.
			if (currentVolume > 0) {
				currentVolume--;
				
			}
			BootService.gainOut = currentVolume * volumeStep;
			Logger.info(logTag, "currentSount cut = " + currentVolume);
			volumeSeekBar.setProgress(currentVolume);
			BootService.callVolume = currentVolume;
			break;

		case R.id.hold_call_addsound:
			// Volume is capped at maxVolume (5), where gainOut reaches 1.0.
			if (currentVolume < maxVolume) {
				currentVolume++;
				
			}
			BootService.gainOut = currentVolume * volumeStep;
			Logger.info(logTag, "currentSount add = " + currentVolume);
			volumeSeekBar.setProgress(currentVolume);
			BootService.callVolume = currentVolume;
			break;


		case R.id.hold_call_relative_to_handsets:

			// The list of online handsets is fetched fresh on every open. When it is null or
			// empty, a toast appears and all panels and icons are reset instead of showing the
			// list.
			handsets = BootService.getOtherPhones();

			if (handsets == null || handsets.isEmpty()
					|| handsets.size() == 0) {

				Toast.makeText(HoldCall_activity.this, "当前无在线子机", Toast.LENGTH_SHORT)
						.show();
				isShowView = true;
				rightPanels.get(0).setVisibility(View.GONE);
				rightPanels.get(1).setVisibility(View.GONE);
				rightPanels.get(2).setVisibility(View.GONE);

				handsetsIcon
						.setImageResource(R.drawable.to_handsets_normal);
				memoIcon
						.setImageResource(R.drawable.memoranda_normal);
				keyboardIcon
						.setImageResource(R.drawable.ic_dialpad_normal);

				panelReset = true;

			} else {

				changedImage(0);
				showPanel(rightPanels.get(0));

				// Arms onItemClick so that one row tap sends a single switch request.
				handsetPickerOpen = true;
				Logger.info(logTag, "存在线子机");

				TransferHandsetAdapter cl = new TransferHandsetAdapter(this,
						handsets);
				cl.notifyDataSetChanged();
				handsetListView.setAdapter(cl);

				handsetListView.setOnItemClickListener(this);

			}
			
			// Leaving the memo cuts out whatever was drawn, so savedBitmap holds it for the
			// end-of-call save.
			cropMemoBitmap();
			memoMode = false;

			break;

		case R.id.hold_call_relative_memo:
			panelReset = true;
			changedImage(1);
			showPanel(rightPanels.get(1));

			// Entering the memo enables drawing, clears the layer and turns on memoMode, before
			// cropMemoBitmap runs.
			drawMode = 0;
			enableMemoButtons();
			memoView.clearLayer();
			memoMode = true;

			cropMemoBitmap();

			break;

		case R.id.hold_call_relative_keyboard:

			panelReset = true;
			changedImage(2);
			showPanel(rightPanels.get(2));
			cropMemoBitmap();
			memoMode = false;
			// The keypad panel turns off drawing, so touches there never add memo segments.
			drawMode = -1;

			break;


		case R.id.hold_call_relative_mute:

			// micMuted and callMuted are always flipped together, and onCreate rebuilds the mute
			// icon from callMuted.
			if (BootService.micMuted) {
				// Mute off sends message 6 and mute on sends message 7, with callMuted kept in
				// step for onCreate.
				BootService.micMuted = false;

				firstHandler.sendEmptyMessage(6);

				BootService.callMuted = false;

			} else if (!BootService.micMuted) {

				BootService.micMuted = true;

				firstHandler.sendEmptyMessage(7);

				BootService.callMuted = true;

			}

			break;


		case R.id.hold_call_relative_record:
			// Recording needs a mounted SD card; recordRequested 0 means idle and 1 means running.
			if (isSdCardMounted()) {
				// Recording starts only with an SD card mounted and at least minFreeSpaceMb MB
				// free both there and internally. callRecording mirrors the recording state for
				// onCreate.
				if (BootService.recordRequested == 0) {
					System.out.println("点击录音时可用内存：" + getSdCardFreeSpace());
					if (getSdCardFreeSpace() < minFreeSpaceMb || getSystemFreeSpace() < minFreeSpaceMb) {

						Toast.makeText(getApplicationContext(), "内存不足，不能保存录音！！", Toast.LENGTH_SHORT)
								.show();
					}else{
						
						BootService.recordRequested = 1;
						// 改变图标
						firstHandler.sendEmptyMessage(4);
						BootService.callRecording = true;

					}

					
				} else if (BootService.recordRequested == 1) {

					// Stopping saves the segment only if internal storage is above minFreeSpaceMb.
					// Otherwise the stop still happens, but nothing is stored.
					BootService.recordRequested = 0;
					firstHandler.sendEmptyMessage(5);
					BootService.callRecording = false;

					//		当内存不足时阻止添加录音文件
					float systemSize = getSystemFreeSpace();
					if(systemSize > minFreeSpaceMb){
						recordStore.addSegment(contactName, photoBytes, phoneNumber, BootService.recordFilePath,
								BootService.recordStartTime);
						Toast.makeText(getApplicationContext(), "录音保存成功！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "内存不足，不能保存录音！！", Toast.LENGTH_SHORT).show();
					}

				}

			} else {

				Toast.makeText(getApplicationContext(), "没有SD卡", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.hold_call_bt_endcall:
			
			// Two guards apply. A tap within 1000 ms of the last accepted tap does nothing, and
			// ClickGuard.isFastClick can also reject it. After that, the end sequence runs only
			// while callConnected is true.
			if (System.currentTimeMillis() - lastEndClick > 1000) {
				lastEndClick = System.currentTimeMillis();
				if(ClickGuard.isFastClick()){
					return;
				}
			// 标记当前是否处于拨号状态
			MyApplication.dialing = false;

			if (callConnected) {
				Logger.debug("lss", "执行结束通话按钮点击事件");
				BootService.stopTickTimer();
				// Both service timers are stopped before hanging up, so the recorded recordLength
				// is no longer advanced.
				BootService.stopSecondTask();

				BootService.audioOpenCount = 0;

					Logger.debug("zjg", "getSystemAvailableSize()=" + getSystemFreeSpace());
					// A running recording is stopped and stored before hangUpCall, the same as in
					// saveCallAndClose.
					if (BootService.recordRequested == 1) {
						BootService.recordRequested = 0;
						firstHandler.sendEmptyMessage(5);

						float systemSize = getSystemFreeSpace();
						if(systemSize > minFreeSpaceMb){
							recordStore.addSegment(contactName, photoBytes, phoneNumber, BootService.recordFilePath,
									BootService.recordStartTime);
							Toast.makeText(getApplicationContext(), "录音保存成功！", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplicationContext(), "内存不足，不能保存录音！", Toast.LENGTH_SHORT).show();
						}
					}
					
					IncomingCall_activity.hangUpCall();
					if (isDialing) {
						callType = 2;

					} else {
						callType = 1;
					}

					Logger.debug("lss", logTag + " 结束通话按钮 recLen = " + recordLength);

					float systemSize = getSystemFreeSpace();
					if(systemSize > minFreeSpaceMb){
						if(app.phoneUtils == null){
							app.phoneUtils = new PinyinConverter();
						}
						String displayFullName = app.phoneUtils.toPinyin(contactName);
						callLogStore.addRecord(contactName, displayFullName, photoBytes, phoneNumber,
								String.valueOf(callStartTime), recordLength, callType);
					}else{
						Toast.makeText(getApplicationContext(), "内存不足，不能保存通话记录", Toast.LENGTH_SHORT).show();

					}

					// The status thread flag and the shared call state are cleared before
					// callConnected goes false, which blocks a second run of this block.
					isMonitoring = false;

					BootService.resetAllState();

					callConnected = false;

					if (savedBitmap != null) {

						if (memoView.posY == 0 && memoView.posX <= 2) {
							enableMemoButtons();
						} else {
							// On this path a memo with content needs a mounted SD card as well as
							// free space on both storages.
							if(isSdCardMounted()){
								if(getSystemFreeSpace() > minFreeSpaceMb && getSdCardFreeSpace() > minFreeSpaceMb){
									savePicture(memoView.writeBitmap);
									recordStore.addNoteSegment(contactName, photoBytes, phoneNumber,
											picturePath, System.currentTimeMillis());
									Toast.makeText(getApplicationContext(), "便签保存成功！", Toast.LENGTH_LONG).show();
								}else{
									Toast.makeText(getApplicationContext(), "内存不足，便签保存失败！", Toast.LENGTH_LONG).show();
								}
							}else{
								Toast.makeText(getApplicationContext(), "SD卡异常，便签保存失败！", Toast.LENGTH_LONG).show();
							}
							resetMemoView();
							MiscUtils.recycleBitmap(savedBitmap);
							savedBitmap = null;
							clearMemoDrawing();
						}

					} else if (memoView.writeBitmap != null) {
						if (memoView.posY > 511) {
							if(getSystemFreeSpace() > minFreeSpaceMb && getSdCardFreeSpace() > minFreeSpaceMb){
								savePicture(memoView.writeBitmap);
								recordStore.addNoteSegment(contactName, photoBytes, phoneNumber,
										picturePath, System.currentTimeMillis());
								Toast.makeText(getApplicationContext(), "便签保存成功！", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getApplicationContext(), "内存不足，便签保存失败！", Toast.LENGTH_LONG).show();
							}
							resetMemoView();
							MiscUtils.recycleBitmap(savedBitmap);
							savedBitmap = null;
							clearMemoDrawing();
							drawMode = 0;
						}

					}
					// 回收
					MiscUtils.recycleBitmap(memoView.writeBitmap);
					enableMemoButtons();

					// OpenEndCallRunnable runs on its own thread. The UI thread then sleeps 300 ms
					// before resetting properties and finishing.
					new Thread(new OpenEndCallRunnable(this)).start();
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					Logger.debug("liss", "执行finish()操作");
					initializeProperty2();
					finish();

			}

			}

			break;


		default:
			break;
		}

	}


	// 初始化通话界面的内部属性
	final void initializeProperty2() {

		// Clearing sendNotification stops onStop from raising the in-call notification after the
		// call has ended.
		sendNotification = false;

		Logger.debug("lss", "执行HoldCall_activity" + " initializeProperty()" + "方法");

		recordLength = 0;
		// 停止通知栏广播
		stopHoldCallNotification();

		// Output gain goes back to 0.6 and the microphone is unmuted for the next call.
		BootService.gainOut = 0.6f;

		BootService.micMuted = false;

		// 当前处于非通话状态
		callInProgress = false;
	}

	/**
	 * true from onCreate until the end-call button has run its sequence once.
	 */
	private boolean callConnected;

	/**
	 * 停止通知栏的广播
	 */
	final void stopHoldCallNotification() {
		// Cancels notification id 2 and clears the shared manager reference. onStop raises a new
		// notification only when that reference is null.
		notificationActive = false;
		Logger.debug("stopNotifi", "stopNotifi() BootService.HoldCallNotificationManager = " + BootService.notificationMgr);
		if (BootService.notificationMgr != null) {
			BootService.notificationMgr.cancel(2);
			// 移除现有的BootService静态变量
			BootService.notificationMgr = null;
			Logger.debug("stopNotifi", "stopNotifi() BootService.HoldCallNotificationManager != null");
		} else {
			Logger.debug("stopNotifi", "stopNotifi() BootService.HoldCallNotificationManager == null");
		}

		// The timer cancelled here is the one onStop stored in BootService.callNotifyTimer, so a
		// new activity instance can stop the previous instance's timer.
		notifitimer = BootService.callNotifyTimer;
		if (notifitimer != null) {
			notifitimer.cancel();
			Logger.debug("stopNotifi", "stopNotifi() notifitimer != null");
		} else {
			Logger.debug("stopNotifi", "stopNotifi() notifitimer == null");
		}

		notificationActive = false;
		timerStartValue = 0;
	}

	/**
	 * Armed when the handset list is shown and disarmed on the first pick, so a second tap before
	 * the reply sends no second request.
	 */
	boolean handsetPickerOpen;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (handsetPickerOpen) {

			// position indexes both handsets and the static TransferHandsetAdapter.progressBars, so the
			// adapter must have built one bar per row.
			selectedIndex = position;
			// Shows that row's progress bar. The static adapter list must hold one bar per row, or
			// get throws IndexOutOfBoundsException.
			TransferHandsetAdapter.progressBars.get(selectedIndex).setVisibility(
					View.VISIBLE);

			if (handsets != null) {
				handsetPickerOpen = false;
				// The id is parsed with Integer.valueOf, so an id that is not numeric throws
				// NumberFormatException. ResponsePollThread is then started with this activity.
				BootService.sendSwitchRequest(
						Integer.valueOf(handsets.get(position).getId()).intValue(),
						handsets.get(position).getNumber());
				new ResponsePollThread(this).start();

			}
		}

	}

	StatusMonitorThread runningThread;

	/**
	 * Returning false lets the field's own key handling, DialerKeyListener, process the key.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		return false;
	}

	/**
	 * Returning false leaves long presses unconsumed.
	 */
	@Override
	public boolean onLongClick(View v) {

		return false;
	}

	/**
	 * First recolors a touched dial key (#D37873 while pressed, #4d4d4d on release) and turns
	 * drawing off. Then, in memo mode, it tracks the stroke, grows the bounding box, sizes the
	 * pen, draws the segment and redraws all segments after a lift. It returns the Activity's
	 * onTouchEvent, normally false, so the view still handles clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {
		case R.id.bt_dial_one:

			drawMode = -1;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dialOneText.setTextColor(Color.parseColor("#D37873"));
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				dialOneText.setTextColor(Color.parseColor("#4d4d4d"));
			}

			break;

		case R.id.bt_dial_two:

			drawMode = -1;
			if (event.getAction() == MotionEvent.ACTION_UP) {

				dialTwoText.setTextColor(Color.parseColor("#4d4d4d"));
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				dialTwoText.setTextColor(Color.parseColor("#D37873"));
			}

			break;

		case R.id.bt_dial_three:

			drawMode = -1;
			if (event.getAction() == MotionEvent.ACTION_UP) {

				dialThreeText.setTextColor(Color.parseColor("#4d4d4d"));
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				dialThreeText.setTextColor(Color.parseColor("#D37873"));

			}

			break;

		case R.id.bt_dial_four:

			drawMode = -1;
			if (event.getAction() == MotionEvent.ACTION_UP) {

				dialFourText.setTextColor(Color.parseColor("#4d4d4d"));
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				dialFourText.setTextColor(Color.parseColor("#D37873"));

			}

			break;

		case R.id.bt_dial_five:

			drawMode = -1;
			if (event.getAction() == MotionEvent.ACTION_UP) {

				dialFiveText.setTextColor(Color.parseColor("#4d4d4d"));
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				dialFiveText.setTextColor(Color.parseColor("#D37873"));

			}

			break;

		case R.id.bt_dial_six:

			drawMode = -1;
			if (event.getAction() == MotionEvent.ACTION_UP) {

				dialSixText.setTextColor(Color.parseColor("#4d4d4d"));
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				dialSixText.setTextColor(Color.parseColor("#D37873"));

			}

			break;

		case R.id.bt_dial_seven:

			drawMode = -1;
			touchState = -1;

			if (event.getAction() == MotionEvent.ACTION_UP) {

				dialSevenText.setTextColor(Color.parseColor("#4d4d4d"));
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				dialSevenText.setTextColor(Color.parseColor("#D37873"));

			}

			break;

		case R.id.bt_dial_eight:

			drawMode = -1;
			touchState = -1;

			if (event.getAction() == MotionEvent.ACTION_UP) {

				dialEightText.setTextColor(Color.parseColor("#4d4d4d"));
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				dialEightText.setTextColor(Color.parseColor("#D37873"));

			}

			break;

		case R.id.bt_dial_nine:

			drawMode = -1;
			touchState = -1;

			if (event.getAction() == MotionEvent.ACTION_UP) {

				dialNineText.setTextColor(Color.parseColor("#4d4d4d"));
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				dialNineText.setTextColor(Color.parseColor("#D37873"));

			}

			break;

		case R.id.bt_dial_star:

			drawMode = -1;
			touchState = -1;

			if (event.getAction() == MotionEvent.ACTION_UP) {

				dialStarText.setTextColor(Color.parseColor("#4d4d4d"));
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				dialStarText.setTextColor(Color.parseColor("#D37873"));

			}

			break;

		case R.id.bt_dial_zero:

			drawMode = -1;
			touchState = -1;

			if (event.getAction() == MotionEvent.ACTION_UP) {

				dialZeroText.setTextColor(Color.parseColor("#4d4d4d"));
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				dialZeroText.setTextColor(Color.parseColor("#D37873"));

			}

			break;

		case R.id.bt_dial_pound:

			drawMode = -1;
			touchState = -1;

			if (event.getAction() == MotionEvent.ACTION_UP) {

				dialPoundText.setTextColor(Color.parseColor("#4d4d4d"));
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				dialPoundText.setTextColor(Color.parseColor("#D37873"));

			}

			break;

		}

		if (memoMode) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// While the finger moves, save and cancel are greyed out and unclickable;
				// enableMemoButtons restores them.
				memoCancelButton.setClickable(false);
				memoSaveButton.setClickable(false);
				memoSaveButton.setTextColor(Color.GRAY);
				memoCancelButton.setTextColor(Color.GRAY);
				touchState = 1;

				break;
			case MotionEvent.ACTION_DOWN:
				touchState = 0;
				strokeEnded = false;
				downX = (int) event.getX();
				downY = (int) event.getY();

				if (strokes == null) {
					strokes = new ArrayList<List<int[]>>();
				}
				hasStroke = false;
				lastDownTime = System.currentTimeMillis();

				// A new touch more than one second after the last lift re-initialises the memo
				// bitmaps. Quick strokes keep drawing on the same ones.
				if (lastUpTime < lastDownTime && lastDownTime - lastUpTime > 1000) {
					memoView.initBitmaps();
				}
				break;
			case MotionEvent.ACTION_UP:
				touchState = -1;
				strokeEnded = true;
				upX = (int) event.getX();
				upY = (int) event.getY();
				// Negative lift coordinates are replaced with 1 here; the block further down
				// clamps them again to 0..430 and 0..548.
				if (upX < 0) {
					upX = 1;
				}
				if (upY < 0) {
					upY = 1;
				}
				Logger.info("sss", upX + "$$$$$$$$$$" + upY);
				lastUpTime = System.currentTimeMillis();
				hasStroke = true;

				drawThread = new Thread(new DelayRunnable(this));
				drawThread.start();

				break;
			}
			/*
			 * 备注：点击DOWN事件：touchState == 0 滑动MOVE事件：touchState == 1 移动时为连线效果
			 */
			if(touchState == 0){
				prevTouchX = (int) event.getX();
				prevTouchY = (int) event.getY();
			}else if(touchState == 1){
				prevTouchX = lastTouchX;
				prevTouchY = lastTouchY;
			}

			// After a down the segment starts at the touch point itself; during a move it starts
			// at the previous point, which links the segments into a line.
			lastTouchX = (int) event.getX();
			lastTouchY = (int) event.getY();

			// The box is grown from the sorted down and current coordinates. Values between -1000
			// and 0 clamp to 0, and x is capped at 430. Example: downX 50 and current x 120 give
			// minX 50 and maxX 120 on a fresh box.
			int[] xPosition = { downX, lastTouchX };
			Arrays.sort(xPosition);
			if (0 - 1000 < xPosition[0] && xPosition[0] < 0) {
				xPosition[0] = 0;
			}
			if (minX == 0 - 1000 || minX > xPosition[0]) {
				minX = xPosition[0];
			}

			if (xPosition[1] > 430) {
				maxX = 430;
			} else if (maxX < xPosition[1]) {
				maxX = xPosition[1];
			}

			// Same rule for y, with a cap of 548.
			int[] yPosition = { downY, lastTouchY };
			Arrays.sort(yPosition);
			if (0 - 1000 < yPosition[0] && yPosition[0] < 0) {
				yPosition[0] = 0;
			}
			if (minY == 0 - 1000 || minY > yPosition[0]) {
				minY = yPosition[0];
			}
			if (yPosition[1] > 548) {
				maxY = 548;
			} else if (maxY < yPosition[1]) {
				maxY = yPosition[1];
			}

			/*
			 * 释放手指后，最后一个点的坐标处理
			 */
			if(touchState == -1){
				// After a lift the state returns to 0, and the clamped lift point is folded into
				// the box.
				touchState = 0;
				if (upX < 0) {
					upX = 0;
				}

				if (minX > upX) {
					minX = upX;
				}

				if (upX > 430) {
					upX = 430;
				}

				if (maxX < upX) {
					maxX = upX;
				}

				if (upY < 0) {
					upY = 0;
				}
				if (minY > upY) {
					minY = upY;
				}

				if (upY > 548) {
					upY = 548;
				}
				if (maxY < upY) {
					maxY = upY;
				}
			}

			Logger.info("sss", "minX:" + minX + "   minY:" + minY + "   maxX"
					+ maxX + "   maxY" + maxY);

			// Pen width follows the longer side of the box, using integer division by 65. Example:
			// width 260 gives 260/65 = 4, so 4 × 3.0 − 0.4 = 11.6. Width 100 is under 130, so the
			// width is 3.2. Width 50 sets 3.2 and then 2.5.
			if (maxY - minY < maxX - minX) {
				if (maxX - minX < 130) {

					this.memoView.initPen((float) 3.2);
				} else {
					this.memoView
							.initPen((maxX - minX) / 65 * 3.0f - (float) 0.4);
				}

				if (maxX - minX < 65) {

					this.memoView.initPen((float) 2.5);
				}

			} else {
				if (maxY - minY < 130) {

					this.memoView.initPen((float) 3.2);
				} else {
					this.memoView
							.initPen((maxY - minY) / 65 * 3.0f - (float) 0.4);
				}

				if (maxY - minY < 65) {

					this.memoView.initPen((float) 2.5);
				}

			}

			// Only while drawMode is 0 is the segment drawn and recorded for the redraw after the
			// lift.
			if (drawMode == 0) {
				this.memoView.drawStroke(prevTouchX, prevTouchY, lastTouchX,
						lastTouchY);
				int[] prevVot = { prevTouchX, prevTouchY };
				int[] lastVot = { lastTouchX, lastTouchY };
				List<int[]> stroke = new ArrayList<int[]>();
				stroke.add(prevVot);
				stroke.add(lastVot);
				strokes.add(stroke);
			}
			Logger.info("dds", strokeEnded + "");
			// 手指抬起后重绘全部笔画
			if (strokeEnded) {
				// Every stored segment is redrawn with drawLine once the finger lifts.
				for (int i = 0; i < strokes.size(); i++) {
					this.memoView.drawLine(strokes.get(i).get(0)[0],
							strokes.get(i).get(0)[1], strokes.get(i).get(1)[0],
							strokes.get(i).get(1)[1]);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	private void sendDtmfCommand() {

		// Sends the final character of the field. Callers run this right after handleChars, so the
		// field is not empty, and with the cursor at the end that character is the key just typed.
		String str = String.valueOf(digitsInput.getText());
		int lastIndex = str.length();
		String dtmf = str.substring(lastIndex - 1, lastIndex);

		// Fixed ASCII prefix "HEADS", "101", "1", "DTMFSND", "001" followed by the one-character
		// digit. Nothing is sent when controlOut is null.
		String msg = "HEADS" + "101" + "1" + "DTMFSND" + "001" + dtmf;
		byte[] command = msg.getBytes();
		if(BootService.controlOut != null){
			try {
				BootService.controlOut.write(command, 0, command.length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}


	BitmapView memoView;
	private Button memoSaveButton;
	private Button memoCancelButton;
	boolean confirmFlag = true;
	boolean firstResume = true;
	/**
	 * Time in milliseconds of the last end-call tap that passed the one-second guard.
	 */
	long lastEndClick;

	/**
	 * Re-reads the DTMF setting and retries creating the tone generator if onCreate's attempt
	 * failed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		dtmfToneEnabled = Settings.System.getInt(this.getContentResolver(),Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
		synchronized (toneLock) {
			if (toneGenerator == null) {
				try {
					toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL,
							80);
					this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				} catch (RuntimeException e) {
					toneGenerator = null;
				}
			}
		}
	}

	/**
	 * Whenever the screen becomes visible again, any in-call notification and its timer from an
	 * earlier stop are cancelled.
	 */
	@Override
	protected void onStart() {
		Logger.debug("stopNotifi", logTag + " onStart()  停止通知");
		stopHoldCallNotification();
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug("stopNotifi", "into onStop() notificationManager = " + BootService.notificationMgr + "isSendNotifi = " + sendNotification);
		// This runs only when no notification is up and the call was not ended from this screen. A
		// daemon timer ticks every second after a one-second delay, starting from
		// BootService.callSeconds.
		if (BootService.notificationMgr == null && sendNotification == true) {
			notificationActive = true;
			// The notification timer count starts from the service's current call seconds.
			timerStartValue = BootService.callSeconds;

			notificationTask = new NotificationTimerTask(this);
			// Timer(true) creates a daemon timer thread. It is also stored in
			// BootService.callNotifyTimer so a later instance can cancel it.
			notifitimer = new Timer(true);
			notifitimer.schedule(notificationTask, 1000, 1000);
			BootService.callNotifyTimer = notifitimer;

			BootService.notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			Logger.debug("HoldCall_activity", "into sendNotification()");
			// Ticker text falls back from the contact name to the number, or to "未知号码" for a
			// number with two leading spaces.
			if (!TextUtils.isEmpty(contactName)) {
				notitext = contactName;
			} else {
				if(phoneNumber.startsWith("  ")){
					notitext = "未知号码";
				}else{
					notitext = phoneNumber;
				}
			}

			notification.icon = R.drawable.small_dialing_button_forbid;
			notification.tickerText = notitext;

			// Tapping the notification opens MainActivity. The flags mark it as ongoing and
			// auto-cancel.
			pendingIntent = PendingIntent.getActivity(this, 0, new Intent(
					this, MainActivity.class), 0);

			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notificationHandler = new NotificationHandler(this);

		}
	}

	private TimerTask notificationTask;
	private Timer notifitimer;
	String notitext = "";

	boolean notificationActive = true;
	/**
	 * The call-seconds value captured when the notification timer started;
	 * stopHoldCallNotification resets it to 0.
	 */
	int timerStartValue;

	/**
	 * Starts as true. It is cleared only by initializeProperty2, when the call ends from this
	 * screen.
	 */
	private boolean sendNotification = true;

	/**
	 * End and start points of the segment being drawn.
	 */
	private int lastTouchX = 0;
	private int lastTouchY = 0;
	private int prevTouchX = 0;
	private int prevTouchY = 0;


	/**
	 * Toggle state for showPanel: the last shown panel and whether the next call shows or hides.
	 */
	boolean isShowView = true;
	View oldView = null;

	/**
	 * Highlights the icon at the given index, using the same order as rightPanels, and resets the
	 * other two. Any other index resets all three.
	 */
	private void changedImage(int position) {
		Logger.debug("lss", " into chagedImage() ");

		int Choose = position;
		switch (Choose) {
		case 0:
			Logger.debug("lss", " into chagedImage() case 0 " + ",显示转子机");

			handsetsIcon
					.setImageResource(R.drawable.to_handsets_focused);
			memoIcon
					.setImageResource(R.drawable.memoranda_normal);
			keyboardIcon
					.setImageResource(R.drawable.ic_dialpad_normal);

			break;

		case 1:
			Logger.debug("lss", " into chagedImage() case 1 " + ",显示便签");

			memoIcon
					.setImageResource(R.drawable.memoranda_focused);
			handsetsIcon
					.setImageResource(R.drawable.to_handsets_normal);
			keyboardIcon
					.setImageResource(R.drawable.ic_dialpad_normal);

			break;

		case 2:
			Logger.debug("lss", " into chagedImage() case 2 " + ",显示键盘");

			keyboardIcon
					.setImageResource(R.drawable.ic_dialpad_focused);
			handsetsIcon
					.setImageResource(R.drawable.to_handsets_normal);
			memoIcon
					.setImageResource(R.drawable.memoranda_normal);

			break;

		default:
			Logger.debug("lss", " into chagedImage() default ");
			keyboardIcon
					.setImageResource(R.drawable.ic_dialpad_normal);
			handsetsIcon
					.setImageResource(R.drawable.to_handsets_normal);
			memoIcon
					.setImageResource(R.drawable.memoranda_normal);

			break;
		}
	}

	// 画布清空
	final void resetMemoView() {
		// posY 0 and posX 2 is the "nothing written" state that the save paths test for.
		memoView.writeBitmap = null;
		memoView.posY = 0;
		memoView.posX = 2;
		memoView.pixelCount = 0;
		memoView.setImageBitmap(null);
	}

	// 便签背景编辑
	public final void setDrawing() {
		// Turns drawing back on without touching strokes or the bounding box.
		drawMode = 0;
	}

	// 清空便签笔迹和边界坐标
	public final void clearMemoDrawing() {
		// Turns drawing off, clears the layer and resets the bounding box to its "no point"
		// values.
		drawMode = -1;
		memoView.clearLayer();
		downX = 0;
		downY = 0;
		upX = 0;
		upY = 0;
		minX = 0 - 1000;
		minY = 0 - 1000;
		maxX = 0;
		maxY = 0;
	}

	public final void cropMemoBitmap() {
		// Keeps the drawn region only when drawing is on and the box has non-negative extent;
		// otherwise the layer is cleared. A fresh box (minX -1000, maxX 0) passes the extent test,
		// and the minX >= 0 check then skips the cut. The box and the segments are always reset
		// afterwards.
		if ((maxX - minX < 0) || (maxY - minY < 0) || drawMode != 0) {
			memoView.clearLayer();
		} else {

			if (minX >= 0 && minY >= 0) {
				savedBitmap = memoView.saveSignatureSegment(maxX, minX, maxY,
						minY);
			}
		}
		strokes.clear();
		downX = 0;
		downY = 0;
		upX = 0;
		upY = 0;
		minX = 0 - 1000;
		minY = 0 - 1000;
		maxX = 0;
		maxY = 0;
		enableMemoButtons();

	}

	@Override
	protected void onPause() {
		super.onPause();

		Logger.debug("liss", "进入  onPause() 生命周期方法");
	}

	/**
	 * Makes save and cancel clickable and black again, undoing the grey-out set during a move.
	 */
	private void enableMemoButtons() {
		memoCancelButton.setClickable(true);
		memoSaveButton.setClickable(true);

		memoSaveButton.setTextColor(Color.BLACK);
		memoCancelButton.setTextColor(Color.BLACK);
	}
	
}
