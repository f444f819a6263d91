/*
 * Runs the right-hand dial pad. Number keys feed a shared digits field through simulated key
 * events and play DTMF tones. Each text change is sent as a what=2 message to the application's
 * networkHandler and checked against the contact store to choose between the add button and the
 * add-contact layout. The dial button passes the number to the application's messageHandler,
 * either as a map when a call-log entry from the fragment arguments still matches or as a bare
 * string; an empty field instead recalls the last saved number. sendPhoneNumber builds a dialing
 * frame from BootService's header and writes it to BootService's control stream, and the talkback
 * button lists other handsets in a dialog. onCreate and onResume build the tone generator and
 * onDestroyView releases it along with every view reference.
 */
package com.taltevio.mobilepstn.contacts;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.phone.ek;
import com.taltevio.mobilepstn.activities.AddContact_Activity;
import com.taltevio.mobilepstn.activities.HoldTalkback_activity;
import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.mobilepstn.activities.NewContact_activity;
import com.taltevio.mobilepstn.activities.TalkbackCalled_activity;
import com.taltevio.mobilepstn.adapter.TalkbackHandsetAdapter;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.model.HandsetEntry;
import com.taltevio.mobilepstn.model.PhoneEntry;
import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.utils.ClickGuard;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.padmobilepstn.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is itself the TextWatcher of the digits field and the click and long-click listener
 * of every key, so all input arrives through afterTextChanged, onClick and onLongClick.
 */
public final class DialPadRightFragment extends TwoPaneFragment implements TextWatcher,
View.OnClickListener, View.OnLongClickListener {
	private TextView dialOneView, dialTwoView, dialThreeView, dialFourView,
			dialFiveView, dialSixView, dialSevenView, dialEightView,
			dialNineView, dialStarView, dialPoundView;
	private RelativeLayout dialButton;
	private LinearLayout adLayout;
	private ImageView talkbackButton, zeroButton, addButton, bigDialButton,
			alertImage;
	/**
	 * Static, so the static helpers can reach it; each onCreateView replaces it with the newest
	 * view's field.
	 */
	private static EditText digitsEdit;
	private ImageButton deleteButton;
	private View rootView;
	/**
	 * Number captured from the field at the moment the dial button sends it; it is also passed to
	 * findEntry.
	 */
	private String dialNumber;
	/**
	 * Number taken from the "phonenumber" argument; the dial button compares it with the typed
	 * text to decide whether callLog still belongs to the number being dialed.
	 */
	private static String phoneNumber = null;
	/**
	 * Public and static so code outside this instance can close the handset list;
	 * dismissTalkbackDialog sets it back to null.
	 */
	public static Dialog talkbackDialog;
	private String logTag = "DialPadRightFragment";
	public static int dialPosition = 0;
	String phoneModel = "";
	boolean pendingDial;
	private EntryStore contactLookup;
	private ContactInfo matchedContact;
	public MyApplication app;
	ArrayList<HandsetEntry> talkbackList;
	private RelativeLayout addContactLayout;
	/**
	 * Mirrors the system "dtmf_tone" setting and is re-read in onCreate and onResume, so a change
	 * made while the fragment is paused takes effect on return.
	 */
	private boolean dtmfToneEnabled;
	private boolean active = true;
	/**
	 * Guards creation and use of toneGenerator, which playDtmfTone, onCreate and onResume all
	 * touch.
	 */
	private Object toneLock = new Object();
	private ToneGenerator toneGenerator;
	private ek dtmfHelper = new ek();
	private CallRecord callLog;
	/**
	 * Set in beforeTextChanged from the text as it was before the edit.
	 */
	private boolean wasEmpty;
	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;
	Context context;
	int lastCallState = -1;
	String recentNumber;
	SharedPreferences recentPrefs;
	/**
	 * Gates the what=2 updates sent to networkHandler. It comes from the "isRefresh" argument and
	 * is set back to true by delete, dial, onResume and onDestroyView.
	 */
	private boolean refreshEnabled = true;
	/**
	 * Dial button gate: onClick ignores bt_dial while this is false; onCreate, the talkback button
	 * and the end of startTalkback set it to true.
	 */
	boolean canDial;
	/**
	 * Receives the what=4 and what=5 results of startTalkback.
	 */
	Handler dialHandler = new DialPadRightHandler(this);

	/**
	 * digitsEdit is static and shared by all instances. This method and isDigitsEmpty only work
	 * between onCreateView and onDestroyView, which nulls it.
	 */
	public static void clearDigits() {
		digitsEdit.setText("");
	}

	private static final boolean isDigitsEmpty() {
		return digitsEdit.length() == 0;
	}

	/**
	 * Called after every edit and on resume, so networkHandler hears about each state of the
	 * field: an empty message when the field is empty, otherwise the full current text in obj.
	 */
	private final void updateDigitsState() {
		if (isDigitsEmpty()) {
			digitsEdit.setCursorVisible(false);
			deleteButton.setVisibility(View.INVISIBLE);
			// Empty field: the message carries no obj, so the receiver gets what=2 with a null
			// payload.
			if (refreshEnabled)
				app.networkHandler.sendEmptyMessage(2);
		} else {
			// refreshEnabled is checked first, which lets an argument of isRefresh=false keep the
			// initial setText in onCreateView from being reported.
			if (refreshEnabled) {
				Message mes = app.networkHandler.obtainMessage();
				mes.obj = digitsEdit.getText().toString();
				mes.what = 2;
				app.networkHandler.sendMessage(mes);
			}
			deleteButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Both checks are needed: a dialog that was already closed keeps its reference, and only a
	 * showing one is cancelled and cleared.
	 */
	public static void dismissTalkbackDialog() {
		if (talkbackDialog != null && talkbackDialog.isShowing()) {
			talkbackDialog.cancel();
			talkbackDialog = null;
		}
	}

	/**
	 * Returns 1 after writing the frame and marking BootService.phoneConnectStatus as 3; returns
	 * -1 when the status is not 1 on entry or the write throws IOException.
	 */
	public static int sendPhoneNumber(String number) {
		int value = -1;
		Log.i("DialLog", " 截取前拨出号码为 number =" + number + " ,号码长度为：number.length() = "
				+ number.length());
		// Numbers longer than 60 characters are cut to the first 60, which also keeps the
		// three-digit length fields within range.
		if (number.length() > 60)
			number = number.substring(0, 60);
		Log.i("DialLog", " 截取后拨出号码为 number =" + number + " ,号码长度为：number.length() = "
				+ number.length());
		Log.i("移动固话", "phone_conect_status=" + BootService.phoneConnectStatus);
		// Only status 1 allows a dial; any other value returns -1 with nothing sent.
		if (BootService.phoneConnectStatus != 1)
			return value;
		// frame: 16-byte header, 3-digit number length, then the number itself
		byte[] numberBytes = String.valueOf(number).getBytes();
		// The 16 header bytes, three length digits and the number; for "12345678" the frame is 16
		// + 3 + 8 = 27 bytes long.
		byte[] frame = new byte[16 + numberBytes.length + 3];
		System.arraycopy(BootService.dialingFrame, 0, frame, 0, 16);
		// Bytes 6 to 8 of the header hold the number length plus 10 as text; for an 8-digit number
		// they become '0','1','8'.
		byte[] lengthBytes0 = toPaddedDigits(numberBytes.length + 10);
		frame[6] = lengthBytes0[0];
		frame[7] = lengthBytes0[1];
		frame[8] = lengthBytes0[2];
		// Bytes 16 to 18 hold the bare number length, so 8 digits give '0','0','8'.
		byte[] lengthBytes1 = toPaddedDigits(numberBytes.length);
		frame[16] = lengthBytes1[0];
		frame[17] = lengthBytes1[1];
		frame[18] = lengthBytes1[2];
		// The number starts right after the second length field, at offset 19.
		System.arraycopy(numberBytes, 0, frame, 19, numberBytes.length);
		if (BootService.controlOut != null)
			try {
				BootService.controlOut.write(frame, 0, frame.length);
			} catch (IOException e) {
				e.printStackTrace();
				return value;
			}
		// Status 3 follows a successful dial.
		BootService.phoneConnectStatus = 3;
		value = 1;
		return value;
	}

	/**
	 * Sends the key to the field as a real key event, so DialerKeyListener inserts the character
	 * at the cursor, or removes one for KEYCODE_DEL, just as a hardware key would.
	 */
	private void pressKey(int keycode) {
		dtmfHelper.b();
		KeyEvent keyevent = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);
		// onKeyDown applies the edit, which fires the TextWatcher callbacks before the cursor
		// check below runs.
		digitsEdit.onKeyDown(keycode, keyevent);
		Logger.error("test.......", "click -------" + keycode + "-------");
		int length = digitsEdit.length();
		int selectionStart = digitsEdit.getSelectionStart();
		int selectionEnd = digitsEdit.getSelectionEnd();
		// The cursor is hidden while the caret sits at the end of the text and stays shown after
		// an edit in the middle.
		if (length == selectionStart && length == selectionEnd)
			digitsEdit.setCursorVisible(false);
	}

	/**
	 * The argument is passed as the ToneGenerator tone type, where TONE_DTMF_0 to TONE_DTMF_9 are
	 * 0 to 9, TONE_DTMF_S is 10 and TONE_DTMF_P is 11, so digit keys pass their own value and star
	 * and pound pass 10 and 11.
	 */
	private void playDtmfTone(int number) {
		if (!dtmfToneEnabled)
			return;
		AudioManager audiomanager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);
		// Silent and vibrate modes return without sound; only normal ringer mode reaches the
		// generator.
		int curRingerMode = audiomanager.getRingerMode();
		switch (curRingerMode) {
		case AudioManager.RINGER_MODE_SILENT:
		case AudioManager.RINGER_MODE_VIBRATE:
			return;
		case AudioManager.RINGER_MODE_NORMAL:
			break;
		}
		// The generator is built in onCreate and onResume and stays null if construction failed,
		// so it is read under the same lock.
		synchronized (toneLock) {
			if (toneGenerator == null) {
				Logger.warn(logTag, "playTone: mToneGenerator == null, tone: "
						+ number);
				return;
			}
			// Plays for 150 milliseconds.
			toneGenerator.startTone(number, 150);
			return;
		}
	}

	// Left-pads the decimal value with '0' to three ASCII digits
	private static byte[] toPaddedDigits(int digits) {
		// Result is always three bytes; for 7 the loop writes two '0' bytes, 48 in ASCII, and then
		// '7', while a three-digit value such as 123 is copied as is.
		byte[] lengthbyte = new byte[3];
		byte[] lengthbyte1 = String.valueOf(digits).getBytes();
		int len = lengthbyte1.length;
		if (len > 3)
			System.arraycopy(lengthbyte1, 0, lengthbyte, 3, lengthbyte1.length);
		else if (len == 3)
			System.arraycopy(lengthbyte1, 0, lengthbyte, 0, lengthbyte1.length);
		else {
			// Count of leading zeros needed: 2 for one digit, 1 for two digits.
			int padlength = 3 - len;
			for (int i = 0; i < padlength; i++)
				lengthbyte[i] = 48;
			System.arraycopy(lengthbyte1, 0, lengthbyte, padlength,
					lengthbyte1.length);
		}
		return lengthbyte;
	}

	@Override
	public final View onCreateView(LayoutInflater layoutinflater, ViewGroup group, Bundle savedInstanceState) {
		// The key listener below is attached before the arguments are read, so setting the initial
		// text already runs afterTextChanged.
		rootView = layoutinflater.inflate(R.layout.dialpad_right_activity,
				null);
		digitsEdit = (EditText) rootView.findViewById(R.id.digits);
		digitsEdit.setInputType(InputType.TYPE_NULL);// 屏蔽系统软键盘
		digitsEdit.clearFocus();
		((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(digitsEdit.getWindowToken(), 0);
		dialOneView = (TextView) rootView.findViewById(R.id.bt_dial_one);
		dialTwoView = (TextView) rootView.findViewById(R.id.bt_dial_two);
		dialThreeView = (TextView) rootView.findViewById(R.id.bt_dial_three);
		dialFourView = (TextView) rootView.findViewById(R.id.bt_dial_four);
		dialFiveView = (TextView) rootView.findViewById(R.id.bt_dial_five);
		dialSixView = (TextView) rootView.findViewById(R.id.bt_dial_six);
		dialSevenView = (TextView) rootView.findViewById(R.id.bt_dial_seven);
		dialEightView = (TextView) rootView.findViewById(R.id.bt_dial_eight);
		dialNineView = (TextView) rootView.findViewById(R.id.bt_dial_nine);
		dialStarView = (TextView) rootView.findViewById(R.id.bt_dial_star);
		dialPoundView = (TextView) rootView.findViewById(R.id.bt_dial_pound);
		dialButton = (RelativeLayout) rootView.findViewById(R.id.bt_dial);
		bigDialButton = (ImageView) rootView.findViewById(R.id.big_dial_button);
		deleteButton = (ImageButton) rootView.findViewById(R.id.deleteButton);
		talkbackButton = (ImageView) rootView
				.findViewById(R.id.iv_dial_talk_speak);
		addButton = (ImageView) rootView.findViewById(R.id.iv_dial_add);
		addContactLayout = (RelativeLayout) rootView
				.findViewById(R.id.dial_add_relative);
		zeroButton = (ImageView) rootView.findViewById(R.id.iv_dial_zero);
		alertImage = (ImageView) rootView.findViewById(R.id.iv_alvert);
		adLayout = (LinearLayout) rootView.findViewById(R.id.layout_adver);
		if (isDigitsEmpty())
			digitsEdit.setCursorVisible(false);
		// DialerKeyListener limits the field to dialing characters even though the soft keyboard
		// is suppressed.
		digitsEdit.setKeyListener(DialerKeyListener.getInstance());
		digitsEdit.setOnClickListener(this);
		digitsEdit.setOnLongClickListener(this);
		digitsEdit.addTextChangedListener(this);
		dialButton.setOnClickListener(this);
		dialButton.setOnLongClickListener(this);
		if (deleteButton != null) {
			deleteButton.setOnClickListener(this);
			deleteButton.setOnLongClickListener(this);
		}
		dialOneView.setOnClickListener(this);
		dialTwoView.setOnClickListener(this);
		dialThreeView.setOnClickListener(this);
		dialFourView.setOnClickListener(this);
		dialFiveView.setOnClickListener(this);
		dialSixView.setOnClickListener(this);
		dialSevenView.setOnClickListener(this);
		dialEightView.setOnClickListener(this);
		dialNineView.setOnClickListener(this);
		zeroButton.setOnClickListener(this);
		zeroButton.setOnLongClickListener(this);
		dialStarView.setOnClickListener(this);
		dialPoundView.setOnClickListener(this);
		addButton.setOnClickListener(this);
		talkbackButton.setOnClickListener(this);
		// Arguments supply the number to show, an optional call-log entry, and refreshEnabled;
		// getBoolean returns false when "isRefresh" is absent.
		Bundle bundle = getArguments();
		if (bundle != null) {
			phoneNumber = bundle.getString("phonenumber");
			callLog = (CallRecord) bundle.getSerializable("calllog");
			// Assigned before setText so the initial afterTextChanged already respects it.
			refreshEnabled = bundle.getBoolean("isRefresh");
			// A number that starts with two spaces is shown as an empty field.
			if (phoneNumber.startsWith("  "))
				digitsEdit.setText("");
			else
				digitsEdit.setText(phoneNumber);
			Logger.info("DialLog",
					" changedEditValue() = " + digitsEdit.getText().toString());
		}
		// Places the caret after the last character so further key presses append to the number.
		if (!digitsEdit.getText().equals("")) {
			CharSequence charsequence = digitsEdit.getText();
			if (charsequence instanceof Spannable) {
				Spannable spanner = (Spannable) charsequence;
				Selection.setSelection(spanner, charsequence.length());
			}
		}
		return rootView;
	}

	/**
	 * Builds the intercom request from a fixed 22-byte header followed by the handset number.
	 * Bytes 6 to 8 get the length minus 9, bytes 16 to 18 that value minus 10, the handset id goes
	 * at 19 and the number at 22. For the 4-byte number "8001": len is 26, datalen is 17 and is
	 * written into bytes 7 and 8 as '1','7', then 7 goes into byte 18.
	 */
	public final void startTalkback(int position) {
		BootService.resetCallInfo();
		// position indexes talkbackList, which the talkback button refills from
		// BootService.getOtherPhones.
		byte[] idBytes = talkbackList.get(position).getId().getBytes();
		byte[] numberBytes = talkbackList.get(position).getNumber().getBytes();
		byte[] headerbytes = "HEADS0000INTERPH000001".getBytes();
		// Total size is header plus number; the id is written over the header bytes from offset
		// 19.
		int len = headerbytes.length + numberBytes.length;
		int datalen = len - 9;
		byte[] data = new byte[len];
		System.arraycopy(headerbytes, 0, data, 0, headerbytes.length);
		byte[] messageLenB = String.valueOf(datalen).getBytes();
		// Digits are written right-aligned into the zeros of the header, so one digit replaces
		// only byte 8 and three digits replace bytes 6 to 8.
		if (datalen < 10) {
			data[8] = messageLenB[0];
		} else if (datalen < 100) {
			data[7] = messageLenB[0];
			data[8] = messageLenB[1];
		} else {
			data[6] = messageLenB[0];
			data[7] = messageLenB[1];
			data[8] = messageLenB[2];
		}
		// The second length field is the first minus 10.
		datalen -= 10;
		byte[] phonelength = String.valueOf(datalen).getBytes();
		if (datalen < 10)
			data[18] = phonelength[0];
		else if (datalen < 100) {
			data[17] = phonelength[0];
			data[18] = phonelength[1];
		} else {
			data[16] = phonelength[0];
			data[17] = phonelength[1];
			data[18] = phonelength[2];
		}
		System.arraycopy(idBytes, 0, data, 19, idBytes.length);
		System.arraycopy(numberBytes, 0, data, 22, numberBytes.length);
		Logger.info("移动固话", "对讲拨号指令" + new String(data));
		// Call audio mode is switched on before sending and switched back below unless the request
		// returns 1.
		BootService.enterCallAudioMode();
		int value = TalkbackCalled_activity.sendCallRequest(data);
		if (value != 1) {
			BootService.restoreAudioMode();
		}
		Log.i("TalkLog", "对讲时value = " + value);
		// 1 opens the hold screen for the chosen handset; 4 and 5 are passed to dialHandler; other
		// values only end with canDial reset.
		if (value == 1) {
			Intent intent = new Intent(context, HoldTalkback_activity.class);
			intent.putExtra("isdialing", true);
			intent.putExtra("remote_name", talkbackList.get(position).getName());
			startActivity(intent);
		} else if (value == 4)
			dialHandler.sendEmptyMessage(4);
		else if (value == 5)
			dialHandler.sendEmptyMessage(5);
		// After a successful request the calling thread is blocked for one second before the dial
		// button is enabled again.
		if (value == 1)
			SystemClock.sleep(1000L);
		canDial = true;
	}

	/**
	 * Sends the talk request with the id parsed as an int, so a non-numeric id throws
	 * NumberFormatException before any thread starts.
	 */
	public final void dialHandset(HandsetEntry handset, int position) {
		BootService
				.sendTalkRequest(Integer.valueOf(handset.getId()).intValue(), handset.getNumber());
		// The thread is given this fragment and the list position.
		DialPadRightPollThread localPollThread = new DialPadRightPollThread(
				this, position);
		localPollThread.start();
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		Logger.verbose(logTag,
				"---------mDigits:" + digitsEdit.getText().toString());
		// Runs first so networkHandler hears about the new text before the contact lookup and the
		// debug-code check.
		updateDigitsState();
		String text = editable.toString();
		// Exact match on the whole text: a known number shows addContactLayout and hides the add
		// button, while any other text shows the add button.
		boolean exists = contactLookup.hasEntry(text);
		if (exists) {
			addButton.setClickable(false);
			addContactLayout.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.GONE);
		} else {
			addButton.setClickable(true);
			addButton.setVisibility(View.VISIBLE);
			addContactLayout.setVisibility(View.GONE);
		}
		String debugString = editable.toString();
		// Only this exact full code string opens the activity named below from another package;
		// partial input does nothing.
		if (debugString.equals("*#*#071126#*#*")) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.seldevo.mmi",
					"com.seldevo.mmi.HomeActivity"));
			startActivity(intent);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
		// Empty and null both count as empty here.
		wasEmpty = TextUtils.isEmpty(s);
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		app = (MyApplication) getActivity().getApplication();
		// Set before the view exists so the first dial press is accepted.
		canDial = true;
		contactLookup = EntryStore.getInstance(context);
		// BootService is started only while controlLinkState is still -1.
		if (BootService.controlLinkState == -1) {
			context.startService(new Intent(context, BootService.class));
		}
		// The system setting defaults to 1, so tones are on when the setting is missing.
		dtmfToneEnabled = Settings.System.getInt(getActivity().getContentResolver(),
				"dtmf_tone", 1) == 1;
		synchronized (toneLock) {
			if (toneGenerator == null) {
				try {
					// Volume 80 on the music stream; setting the volume control stream lets the
					// hardware volume keys adjust these tones.
					toneGenerator = new ToneGenerator(
							AudioManager.STREAM_MUSIC, 80);
					getActivity().setVolumeControlStream(
							AudioManager.STREAM_MUSIC);
				} catch (RuntimeException exception) {
					toneGenerator = null;
				}
			}
		}
		// Build.VERSION.SDK is a string and is parsed. Above 9 the thread policy logs disk and
		// network access, and the VM policy kills the process on any leaked SQLite object.
		if (Integer.parseInt(Build.VERSION.SDK) > 9) {
			StrictMode.ThreadPolicy localThreadPolicy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog()
					.build();
			StrictMode.setThreadPolicy(localThreadPolicy);
			StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build();
			StrictMode.setVmPolicy(vmPolicy);
		}
		talkbackList = new ArrayList<HandsetEntry>();
		if (TextUtils.isEmpty(phoneModel))
			phoneModel = BootService.readPhoneModel();
		recentPrefs = getActivity().getSharedPreferences("RecentlyNumber",
				Context.MODE_PRIVATE);
	}

	@Override
	public final void onClick(View view) {
		// Each digit key plays its tone first and then inserts its character; star and pound pass
		// tone types 10 and 11.
		switch (view.getId()) {
		case R.id.bt_dial_one:
			// type digit
			playDtmfTone(1);
			pressKey(KeyEvent.KEYCODE_1);
			Logger.debug("test.......", "click one key");
			break;

		case R.id.bt_dial_two:
			// type digit
			playDtmfTone(2);
			pressKey(KeyEvent.KEYCODE_2);
			Logger.debug("test.......", "click two key");
			break;

		case R.id.bt_dial_three:
			// type digit
			playDtmfTone(3);
			pressKey(KeyEvent.KEYCODE_3);
			break;

		case R.id.bt_dial_four:
			// type digit
			playDtmfTone(4);
			pressKey(KeyEvent.KEYCODE_4);
			break;

		case R.id.bt_dial_five:
			// type digit
			playDtmfTone(5);
			pressKey(KeyEvent.KEYCODE_5);
			break;

		case R.id.bt_dial_six:
			// type digit
			playDtmfTone(6);
			pressKey(KeyEvent.KEYCODE_6);
			break;

		case R.id.bt_dial_seven:
			// type digit
			playDtmfTone(7);
			pressKey(KeyEvent.KEYCODE_7);
			break;

		case R.id.bt_dial_eight:
			// type digit
			playDtmfTone(8);
			pressKey(KeyEvent.KEYCODE_8);
			break;

		case R.id.bt_dial_nine:
			// type digit
			playDtmfTone(9);
			pressKey(KeyEvent.KEYCODE_9);
			break;

		case R.id.bt_dial_star:
			// type digit
			playDtmfTone(10);
			pressKey(KeyEvent.KEYCODE_STAR);
			Logger.verbose(logTag, "--click star  *-----");
			break;

		case R.id.bt_dial_pound:
			// type digit
			playDtmfTone(11);
			pressKey(KeyEvent.KEYCODE_POUND);
			Logger.verbose(logTag,
					"--click pound  # -----" + digitsEdit.getText().toString());
			break;

		case R.id.iv_dial_zero:
			// type digit
			playDtmfTone(0);
			pressKey(KeyEvent.KEYCODE_0);
			Logger.verbose(logTag,
					"--click zero  0 -----" + digitsEdit.getText().toString());
			break;

		case R.id.digits:
			if (!isDigitsEmpty()) {
				digitsEdit.setCursorVisible(true);
			}
			Logger.verbose(logTag,
					"--digits  edittext。。。。-----");
			break;

		case R.id.iv_dial_talk_speak:
			// ClickGuard.isRepeatFlag with MyApplication.dialing decides whether the press is
			// ignored; only a false result builds the dialog.
			if (!ClickGuard.isRepeatFlag(MyApplication.dialing)) {
				Logger.debug(logTag + "Log", "点击了对讲按钮");
				// The list is replaced from BootService on each press, so the dialog always shows
				// the handsets as they are at that moment.
				talkbackList = BootService.getOtherPhones();
				if ((talkbackList != null) && (!talkbackList.isEmpty())
						&& (talkbackList.size() != 0)) {
					Logger.debug(
							logTag + "Log",
							"进入else判断 talkbackList = "
									+ talkbackList.size());
					canDial = true;
					ArrayList<HandsetEntry> list = talkbackList;
					Logger.debug(logTag + "Log",
							"进入createDialog  talkbackList = " + list.size());
					// Stored in the static field so onStop, onDestroyView and
					// dismissTalkbackDialog can close it.
					talkbackDialog = new Dialog(context, R.style.myTalkbackDialog);
					LinearLayout dialogLayout = (LinearLayout) View.inflate(context,
							R.layout.dial_talkback_listview, null);
					ListView handsetListView = (ListView) dialogLayout
							.findViewById(R.id.tohandsets_lv);
					TalkbackHandsetAdapter handsetAdapter = new TalkbackHandsetAdapter(context, list);
					handsetAdapter.notifyDataSetChanged();
					handsetListView.setAdapter(handsetAdapter);
					handsetListView.setOnItemClickListener(new DialPadRightItemClickListener(this, list));
					talkbackDialog.setContentView(dialogLayout);
					talkbackDialog.show();
					Window window = talkbackDialog.getWindow();
					// top | right
					window.setGravity(Gravity.TOP | Gravity.RIGHT);
					// The dialog sits at offset 120, 515 from the top-right corner and is 260
					// wide.
					WindowManager.LayoutParams attributes = window.getAttributes();
					attributes.x = 120;
					attributes.y = 515;
					attributes.width = 260;
					// Height grows by 47 per handset: 47, 94, 141, 188 for one to four, and five
					// or more are capped at 215.
					if (list.size() == 1) {
						attributes.height = 47;
					} else if (list.size() == 2) {
						attributes.height = 94;
					} else if (list.size() == 3) {
						attributes.height = 141;
					} else if (list.size() == 4) {
						attributes.height = 188;
					} else {
						attributes.height = 215;
					}
					window.setAttributes(attributes);
				} else {
					Toast.makeText(getActivity(), "当前无在线子机", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;

		case R.id.iv_dial_add:
			// Same repeat guard as the talkback button.
			if (!ClickGuard.isRepeatFlag(MyApplication.dialing)) {
				MainActivity.refreshValue = 0;
				MyApplication.ringing = false;
				String contactNumber = digitsEdit.getText().toString();
				// An empty field opens a blank new-contact screen and returns without reaching the
				// break.
				if(TextUtils.isEmpty(contactNumber)){
					MyApplication.muted = true;
					Intent intent = new Intent(getActivity(), NewContact_activity.class);
					startActivity(intent);
					return;
				}
				MyApplication.muted = true;
				// A non-empty field is passed on as a ContactInfo holding one phone entry.
				Intent localIntent = new Intent(getActivity(), AddContact_Activity.class);
				ContactInfo mContactInfo = new ContactInfo();
				ArrayList<PhoneEntry> phones = new ArrayList<PhoneEntry>();
				PhoneEntry phoneEntry = new PhoneEntry();
				// Each number from this path is stored with type 1.
				phoneEntry.setType(1);
				phoneEntry.setNumber(contactNumber);
				phones.add(phoneEntry);
				mContactInfo.setPhoneNumbers(phones);
				localIntent.putExtra("contact", mContactInfo);
				startActivity(localIntent);
			}
			break;
		case R.id.deleteButton:
			refreshEnabled = true;
			// Deletes one character through the key listener, so afterTextChanged runs and reports
			// the shorter text.
			pressKey(KeyEvent.KEYCODE_DEL);
			break;
		case R.id.bt_dial:
			// Presses are ignored while canDial is false.
			if (canDial) {
				refreshEnabled = true;
				// An empty field fills in the number saved under "recentlyNum" in the
				// "RecentlyNumber" preferences without dialing, so a second press dials it; with
				// nothing saved a toast is shown.
				if (isDigitsEmpty()) {
					recentNumber = recentPrefs.getString("recentlyNum", "");
					if (!TextUtils.isEmpty(recentNumber)) {
						refreshEnabled = true;
						digitsEdit.setText(recentNumber);
						digitsEdit.setSelection(recentNumber.length());
						digitsEdit.setCursorVisible(false);
					} else {
						Toast.makeText(getActivity(), "拨叫号码不能为空，请输入！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// ClickGuard.isRapidClick filters presses that come too close together, so one
					// number is not sent twice.
					if (!ClickGuard.isRapidClick()) {
						// If the user edited the number that came with the arguments, the call-log
						// entry is dropped, so that entry's name and photo are not attached to a
						// different number.
						if (!TextUtils.isEmpty(phoneNumber)
								&& !phoneNumber.equals(digitsEdit.getText()
										.toString())) {
							callLog = null;
						}
						if (!isDigitsEmpty()) {
							dialNumber = digitsEdit.getText().toString();
							MyApplication mApplication = (MyApplication) getActivity()
									.getApplication();
							Message message = mApplication.messageHandler
									.obtainMessage();
							// what=1001 carries a map of number, name, photo and contactId, with
							// contactId 0 when findEntry returns null. what=1002 carries the
							// bare number. callLog is cleared so it is attached to one dial only.
							if (callLog != null) {
								matchedContact = contactLookup.findEntry(
										callLog.getName(), callLog.getPhoto(),
										dialNumber);
								Map<String, Object> dialMap = new HashMap<String, Object>();
								dialMap.put("number", dialNumber);
								dialMap.put("name",
										callLog.getName());
								dialMap.put("photo",
										callLog.getPhoto());
								if (matchedContact != null) {
									dialMap.put("contactId",
											matchedContact.getId());
								} else {
									dialMap.put("contactId", 0);
								}
								message.what = 1001;
								message.obj = dialMap;
								mApplication.messageHandler
										.sendMessage(message);
								callLog = null;
							} else {
								message.what = 1002;
								message.obj = dialNumber;
								mApplication.messageHandler
										.sendMessage(message);
							}
						} else {
							Toast.makeText(getActivity(), "拨叫号码不能为空，请输入！",
									Toast.LENGTH_SHORT).show();
						}
						// These flags and the empty what=2 message are sent after the dial
						// message, whichever of the two kinds was sent.
						MyApplication.callInProgress = true;
						MainActivity.refreshValue = 0;
						app.networkHandler.sendEmptyMessage(2);
					}
				}
			}
			break;
		}
	}

	@Override
	public final boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.iv_dial_zero:
			playDtmfTone(0);
			// Long-pressing zero inserts '+' while playing the tone for 0.
			pressKey(KeyEvent.KEYCODE_PLUS);
			break;

		case R.id.deleteButton:
			// Clearing the text runs afterTextChanged; the extra message below is sent even when
			// refreshEnabled is false.
			digitsEdit.setText("");
			callLog = null;
			app.networkHandler.sendEmptyMessage(2);
			break;
		}
		// Returning true consumes the long press, so no click follows it and no extra digit or
		// single delete happens.
		return true;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		boolean flag = TextUtils.isEmpty(s);
		if (wasEmpty != flag) {
			getActivity();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		Logger.info("ResumeLog", "DialPadRight：into     onResume()");
		// Resetting before updateDigitsState makes every resume report the current text to
		// networkHandler.
		refreshEnabled = true;
		updateDigitsState();
		dtmfToneEnabled = Settings.System.getInt(getActivity().getContentResolver(),
				"dtmf_tone", 1) == 1;
		synchronized (toneLock) {
			// Recreates the generator that onDestroyView released when the view is built again.
			if (toneGenerator == null) {
				try {
					toneGenerator = new ToneGenerator(
							AudioManager.STREAM_MUSIC, 80);
					getActivity().setVolumeControlStream(
							AudioManager.STREAM_MUSIC);
				} catch (RuntimeException exception) {
					toneGenerator = null;
				}
			}
		}
	}

	@Override
	public final void onStop() {
		Logger.debug(logTag + "Log", "执行stop（）");
		// The handset dialog is closed whenever the fragment stops, so it is not shown again on
		// return.
		dismissTalkbackDialog();
		super.onStop();
	}

	@Override
	public final void onDestroyView() {
		// talkbackDialog, digitsEdit and TalkbackHandsetAdapter.progressBars are static and outlive this
		// instance; all three are cleared here.
		refreshEnabled = true;
		dismissTalkbackDialog();
		// The list is cleared as well as dropped because the same object was given to the adapter
		// and the item listener.
		if (talkbackList != null) {
			talkbackList.clear();
			talkbackList = null;
		}
		// progressBars is static on the adapter and is dropped here together with the dialog that
		// used it.
		if (TalkbackHandsetAdapter.progressBars != null) {
			TalkbackHandsetAdapter.progressBars.clear();
			TalkbackHandsetAdapter.progressBars = null;
		}

		// After this the static clearDigits and isDigitsEmpty throw until onCreateView runs again.
		if (digitsEdit != null) {
			digitsEdit.setBackgroundDrawable(null);
			digitsEdit = null;
		}
		powerManager = null;
		wakeLock = null;
		matchedContact = null;
		callLog = null;
		addContactLayout = null;
		if (dialOneView != null) {
			dialOneView.setBackgroundDrawable(null);
			dialOneView = null;
		}
		if (dialTwoView != null) {
			dialTwoView.setBackgroundDrawable(null);
			dialTwoView = null;
		}
		if (dialThreeView != null) {
			dialThreeView.setBackgroundDrawable(null);
			dialThreeView = null;
		}
		if (dialFourView != null) {
			dialFourView.setBackgroundDrawable(null);
			dialFourView = null;
		}
		if (dialFiveView != null) {
			dialFiveView.setBackgroundDrawable(null);
			dialFiveView = null;
		}
		if (dialSixView != null) {
			dialSixView.setBackgroundDrawable(null);
			dialSixView = null;
		}
		if (dialSevenView != null) {
			dialSevenView.setBackgroundDrawable(null);
			dialSevenView = null;
		}
		if (dialEightView != null) {
			dialEightView.setBackgroundDrawable(null);
			dialEightView = null;
		}
		if (dialNineView != null) {
			dialNineView.setBackgroundDrawable(null);
			dialNineView = null;
		}
		if (dialStarView != null) {
			dialStarView.setBackgroundDrawable(null);
			dialStarView = null;
		}
		if (dialPoundView != null) {
			dialPoundView.setBackgroundDrawable(null);
			dialPoundView = null;
		}
		if (dialButton != null) {
			dialButton.setBackgroundDrawable(null);
			dialButton = null;
		}
		if (bigDialButton != null) {
			bigDialButton.setBackgroundDrawable(null);
			bigDialButton = null;
		}
		if (talkbackButton != null) {
			talkbackButton.setBackgroundDrawable(null);
			talkbackButton = null;
		}
		if (zeroButton != null) {
			zeroButton.setBackgroundDrawable(null);
			zeroButton = null;
		}
		if (addButton != null) {
			addButton.setBackgroundDrawable(null);
			addButton = null;
		}
		if (deleteButton != null) {
			deleteButton.setBackgroundDrawable(null);
			deleteButton = null;
		}
		if (alertImage != null) {
			alertImage.setBackgroundDrawable(null);
			alertImage = null;
		}
		if (adLayout != null) {
			adLayout.setBackgroundDrawable(null);
			adLayout = null;
		}
		// The generator is released with the view; onResume builds a new one if the view comes
		// back.
		if (toneGenerator != null)
			toneGenerator.release();
		toneGenerator = null;
		rootView = null;
		super.onDestroyView();
	}

	/**
	 * What onCreate set up is kept until here, since a view built again after onDestroyView
	 * (without onCreate) still needs it.
	 */
	@Override
	public final void onDestroy() {
		context = null;
		toneLock = null;
		dtmfHelper = null;
		contactLookup = null;
		recentPrefs = null;
		super.onDestroy();
	}
}
