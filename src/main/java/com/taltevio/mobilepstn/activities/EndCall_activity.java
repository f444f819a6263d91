/*
 * Shows the screen after a call ends, with the caller's name, number, place, photo and formatted
 * duration taken from intent extras. Three buttons offer to redial, open the stored contact or
 * save the number as a new contact. onCreate fills the views, asks EntryStore whether the find or
 * the save button should show, and starts a repeating one-second timer task. Each button handler
 * cancels that timer, sets navigating so onDestroy leaves the keyguard alone, and clears the flags
 * that stop a second action. onStop cancels the timer and calls finish, so leaving the screen by
 * any route closes it.
 */
package com.taltevio.mobilepstn.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.contacts.DialPadRightFragment;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.model.PhoneEntry;
import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.utils.CircleBitmapHelper;
import com.taltevio.mobilepstn.utils.ClickGuard;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.mobilepstn.utils.MiscUtils;
import com.taltevio.padmobilepstn.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as both click and touch listener on the three action layouts; touch events only
 * recolour them, while clicks act.
 */
public class EndCall_activity extends Activity implements
		android.view.View.OnClickListener, View.OnTouchListener {

	String tag = EndCall_activity.class.getSimpleName();
	
	private CircleBitmapHelper bitmapHelper;

	private MyApplication app;
	
	/**
	 * 下面3个布局为通话结束界面控件
	 */
	LinearLayout dialingLayout, saveContactsLayout, findContactsLayout;
	
	/**
	 * 以上布局分别对应文字
	 */
	private TextView dialingText, saveText, lookText;

	/**
	 * 是否已存在此联系人
	 */
	boolean inContacts = false;

	/**
	 * 来电号码、地址、联系人姓名、联系人ID、通话时长
	 */
	String phoneNumber = "", address = "", contactName = "";

	/**
	 * contactId comes from the "id" extra and is -3 when that extra is absent; duration comes from
	 * the "recLen" extra and defaults to 0.
	 */
	int contactId, duration = 0;

	/**
	 * 联系人头像数据
	 */
	byte[] photoBytes;

	/**
	 * 联系人
	 */
	private ContactInfo contact;

	ImageView photoView;

	TextView durationView, nameView, localeView, phoneNumView;

	Intent intent;

	EntryStore contactManager;

	/**
	 * 上下文对象
	 */
	Context context;
	
	/**
	 * 定时器
	 */
	Timer timer;
	
	/**
	 * 定时器任务
	 */
	TimerTask timerTask;
	
	private ImageView saveContactIcon, lookContactIcon, dialingIcon;

	/**
	 * Reset to 0 whenever an action starts and in onStop; onClick only reads it for logging.
	 */
	int endCallTimeNum = 0;

	/**
	 * Read once in onCreate: isOpenProgram comes from the "isOpenProgram" key of the private
	 * "programSP" preferences and defaults to false, choosing whether actions hand over to a
	 * running MainActivity.
	 */
	private SharedPreferences prefs;

	/**
	 * 区别程序是否已经打开
	 */
	private boolean isOpenProgram;
	
	/**
	 * 点击控制,防止连续跳转
	 */
	private boolean clickEnabled = true;
	
	/**
	 * 拨号按钮点击设置
	 */
	private boolean dialEnabled = true;
	
	/**
	 * 判断是否跳转走
	 */
	private boolean navigating = false;
	
	/**
	 * 来电号码是否有效
	 */
	private boolean numberAvailable = true;



	/**
	 * Looks up the stored entry by contactId, keeps it in the contact field and returns it; both
	 * find-contact branches use the result.
	 */
	private ContactInfo loadContact() {
		contact = contactManager.getEntry(contactId);
		return contact;
	}
	
	/**
	 * 返回主界面
	 */
	final void returnToMain(){
		// Stops the repeating task before the screen closes; the activity finishes in both
		// branches, and MainActivity starts only when the program was already open, after
		// HoldCall_activity.returnToMain is raised.
		timer.cancel();// 取消定时器
		Logger.debug("lss", tag + " isOpenProgram =  " + isOpenProgram);
		if (isOpenProgram) {
			HoldCall_activity.returnToMain = true;
			// 如果程序已经打开,则进入程序主页面
			Intent intent = new Intent(context, MainActivity.class);
			startActivity(intent);
			Logger.debug("lss", tag + " cancel timer 返回主界面");
		}
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Every case applies the same gates in order: ClickGuard drops a repeat on the same view
		// and a click that comes too soon, and numberAvailable drops all actions for a number
		// marked unusable in onCreate.
		switch (v.getId()) {
		case R.id.end_call_find_contacts:
			/** 查看联系人 **/
			if (ClickGuard.isRepeatViewClick(findContactsLayout)){
				break;
			} else if (ClickGuard.isFastClick()) {
				break;
			}
			if(!numberAvailable){
				break;
			}
			if (clickEnabled) {

				// 直接进入查看联系人界面
				endCallTimeNum = 0;
				// Cancelling the timer, setting navigating and disabling dialling make this the
				// only action taken; navigating also stops onDestroy from re-enabling the
				// keyguard.
				timer.cancel();// 取消定时器
				navigating = true;
				dialEnabled = false;
				dialingLayout.setClickable(false);
				// When the program is open, MainActivity starts with refreshValue 3, the contact
				// is posted to the application's timerHandler as message 4 after 300 ms, and
				// lookupHandler gets an empty message 0.
				if (isOpenProgram) {
					contact = loadContact();
					Intent intent = new Intent(this, MainActivity.class);
					MainActivity.refreshValue = 3;
					startActivity(intent);

					Message message = Message.obtain();
					message.obj = contact;
					message.what = 4;
					app.timerHandler.sendMessageDelayed(message, 300);
					app.lookupHandler.sendEmptyMessage(0);
				} else {
					// Otherwise the contact is marked favorite and stored as both the current and
					// the pending call info, with auto-connect off, before MainActivity starts.
					contact = loadContact();
					contact.setFavorite(true);
					MyApplication.ringing = false;
					MainActivity.refreshValue = 3;
					MyApplication.setCallInfo(contact);
					MyApplication.autoConnect = false;
					MyApplication.setPendingCallInfo(contact);
					Intent intent = new Intent(this,
							MainActivity.class);
					startActivity(intent);
				}

				finish();// 结束当前通话结束页面
				clickEnabled = false;// 禁止连续查看多个联系人
			}
			break;

		case R.id.end_call_save_contacts:
			if (ClickGuard.isRepeatViewClick(saveContactsLayout)){
				break;
			} else if (ClickGuard.isFastClick()) {
				break;
			}
			if(!numberAvailable){
				break;
			}
			/** 保存联系人 **/
			if (clickEnabled) {

				// 直接进入保存联系人界面
				endCallTimeNum = 0;
				timer.cancel();// 取消定时器
				navigating = true;
				dialingLayout.setClickable(false);
				dialEnabled = false;
				MyApplication.ringing = false;
				Intent intent = new Intent(this, AddContact_Activity.class);
				// The new contact holds a single phone entry of type 1 with the call's number;
				// AddContact_Activity receives it and isOpenProgram under extras of the same
				// names.
				contact = new ContactInfo();
				ArrayList<PhoneEntry> phones = new ArrayList<PhoneEntry>();
				PhoneEntry entry = new PhoneEntry();
				entry.setType(1);
				entry.setNumber(phoneNumber);
				phones.add(entry);
				contact.setPhoneNumbers(phones);
				intent.putExtra("contact", contact);
				intent.putExtra("isOpenProgram", isOpenProgram);
				startActivity(intent);
				finish();// 结束当前通话结束界面
				clickEnabled = false;// 禁止连续保存多个联系人
				// lookupHandler is notified only when the program is open, and only after finish
				// has been requested.
				if (isOpenProgram) {
					app.lookupHandler.sendEmptyMessage(0);
				}
			}

			break;
		case R.id.end_call_dialing:
			Logger.debug("lss", tag + "   dialBtIsClick = " + dialEnabled + "  endCallTimeNum = "
					+ endCallTimeNum);
			if(ClickGuard.isRepeatViewClick(dialingLayout)){
				break;
			}else if(ClickGuard.isFastClick()){
				Logger.debug("lss", tag + " 间隔时间较短,不作处理");
				break;
			}
			if(!numberAvailable){
				break;
			}
			// dialEnabled is cleared at the end of this block whatever happens, so dialling runs
			// at most once per screen; the find and save layouts are disabled first.
			if (dialEnabled) {
				Logger.debug("lss", tag + " 执行拨号按钮");
				
				timer.cancel();
				endCallTimeNum = 0;
				navigating = true;
				clickEnabled = false;
				findContactsLayout.setClickable(false);
				saveContactsLayout.setClickable(false);
				String number = phoneNumber;
				Context context = this;
				
			/** ************************************************拨号按钮流程********************************************** */
				
				BootService.resetAllState();
				// BootService state is already reset at this point, so an empty number leaves it
				// reset and only shows a toast.
				if (TextUtils.isEmpty(number)) {
					Toast.makeText(context, "拨叫号码不能为空，请输入！",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						// onClick runs on the UI thread, so the screen stalls for 300 ms before
						// the audio mode switch and the pending number are set.
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					BootService.enterCallAudioMode();
					BootService.pendingStrB = number;
					BootService.pendingFlag = true;
					// The result of connectCall drives both the cleanup just below and the message
					// chosen by the switch.
					int line = IncomingCall_activity.connectCall();
					// 返回值不为1时摘机失败
					if (line != 1) {
						BootService.restoreAudioMode();
						// 进入返回主界面
						Logger.debug("lss", tag + " 摘机失败   返回主界面");
						// For any result other than 1, audio is restored and the screen starts
						// finishing before the switch shows its toast with this activity as
						// context.
						returnToMain();
					}
					switch (line) {
					case -5: // 呼叫异常
						Toast.makeText(context, "呼叫失败，请稍后再拨...",
								Toast.LENGTH_SHORT).show();
						break;
					case 5: // 未插电话线
						Toast.makeText(context, "未插电话线",
								Toast.LENGTH_SHORT).show();
						break;
					case 4: // 线路忙
						Toast.makeText(context, "线路忙，请稍后再拨!",
								Toast.LENGTH_SHORT).show();
						break;
					case -4: // 创建流套接失败
						Toast.makeText(context, "创建流设备失败,无法进行通话,请检查网络!",
								Toast.LENGTH_SHORT).show();
						break;
					case -3: // 未知错误
						Toast.makeText(context, "未知错误，不能建立新通话",
								Toast.LENGTH_SHORT).show();
						break;
					case -2: // 多路来电
						Toast.makeText(context, "正在通话中，不能建立新通话",
								Toast.LENGTH_SHORT).show();
						break;
					case -6: // 未连接base
						Toast.makeText(context, "未连接base，无法建立通话，请检查网络!",
								Toast.LENGTH_SHORT).show();
						break;
					case -1:// 未连接base
						Toast.makeText(context, "未连接base，无法建立通话，请检查网络!",
								Toast.LENGTH_SHORT).show();
						// Of all the codes, only -1 also starts BootService again.
						startService(new Intent(context, BootService.class));
						break;
					// Reached for 1 and for any code not listed above. The number then goes
					// through DialPadRightFragment: -1 resets the line and returns to the main
					// screen, and 1 hands off to EndCallJumpRunnable on a new thread.
					default:
						switch (DialPadRightFragment.sendPhoneNumber(number)) {
						case -1:
							IncomingCall_activity.resetLineState();
							// 回到主界面
							Logger.debug("lss", tag + " 拨号失败   返回主界面");
							returnToMain();
							Toast.makeText(context, "当前网络异常或正在通话，不能建立新通话！",Toast.LENGTH_SHORT).show();
							break;
						case 1:
							/* 进入通话中界面 */
							Logger.debug("lss", tag + " 拨号成功 等待500毫秒后跳转至通话中界面 = " +endCallTimeNum);
							new Thread(new EndCallJumpRunnable(EndCall_activity.this)).start();
							break;
						default:
							break;
						}
						break;
					}
				}
				/** **************************************************************************************** */
				dialEnabled = false;
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag and the no-title feature are set before setContentView, because
		// requestWindowFeature throws once content has been added.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		bitmapHelper = new CircleBitmapHelper();
		
		app = (MyApplication) getApplication();
		setContentView(R.layout.end_called);
		context = this;
		contactManager = EntryStore.getInstance(context);
		
		prefs = getSharedPreferences("programSP", Context.MODE_PRIVATE);
		isOpenProgram = prefs.getBoolean("isOpenProgram", false);
		Logger.debug(tag, tag + "  执行onCreate() 方法了 isOpenProgram = " + isOpenProgram);

		photoView = (ImageView) findViewById(R.id.end_call_iv_photo);
		durationView = (TextView) findViewById(R.id.end_call_tv_duration);
		nameView = (TextView) findViewById(R.id.end_call_tv_name);
		localeView = (TextView) findViewById(R.id.end_call_tv_locale);
		phoneNumView = (TextView) findViewById(R.id.end_call_tv_phonenum);

		dialingLayout = (LinearLayout) findViewById(R.id.end_call_dialing);
		findContactsLayout = (LinearLayout) findViewById(R.id.end_call_find_contacts);
		saveContactsLayout = (LinearLayout) findViewById(R.id.end_call_save_contacts);
		
		dialingText = (TextView) findViewById(R.id.end_call_tv_dialing);
		saveText = (TextView) findViewById(R.id.end_call_tv_save);
		lookText = (TextView) findViewById(R.id.end_call_tv_look);
		
		saveContactIcon = (ImageView) findViewById(R.id.end_call_iv_savecontact);
		lookContactIcon = (ImageView) findViewById(R.id.end_call_iv_lookcontact);
		dialingIcon = (ImageView) findViewById(R.id.end_call_iv_dialing);
		
		
		intent = getIntent();
		// Missing extras give -3 for id and 0 for recLen; contactName, photoBytes and address may
		// be null and are checked further down.
		contactId = intent.getIntExtra("id", -3);
		System.out.println(tag+" lian xi ren de id = "+contactId);
		contactName = intent.getStringExtra("contactName");
		photoBytes = intent.getByteArrayExtra("photoBytes");
		phoneNumber = intent.getStringExtra("phone_number");
		address = intent.getStringExtra("address");
		duration = intent.getIntExtra("recLen", 0);

		durationView.setText(MiscUtils.formatDurationClock(duration));
		if (TextUtils.isEmpty(contactName)) {
			nameView.setText("未知");
		} else {
			nameView.setText(contactName);
		}
		// A number that starts with two spaces counts as unusable. All three layouts stop taking
		// clicks, the dial and save icons switch to their forbidden images, the number is hidden
		// and no touch listeners are attached.
		if(phoneNumber.startsWith("  ")){
			numberAvailable = false;
			saveContactsLayout.setClickable(false);
			findContactsLayout.setClickable(false);
			dialingLayout.setClickable(false);
			dialingIcon.setBackgroundResource(R.drawable.small_dialing_button_forbid);//设置整体背景颜色
			saveContactIcon.setBackgroundResource(R.drawable.save_contacts_button_forbid);//设置整体背景颜色
			saveText.setText("保存联系人");
			saveText.setTextColor(Color.parseColor("#989e9f"));
			dialingText.setTextColor(Color.parseColor("#989e9f"));
			phoneNumView.setVisibility(View.GONE);
		}else{
			numberAvailable = true;
			dialingLayout.setOnTouchListener(this);
			findContactsLayout.setOnTouchListener(this);
			saveContactsLayout.setOnTouchListener(this);
			phoneNumView.setVisibility(View.VISIBLE);
			phoneNumView.setText(phoneNumber);
		}
		// The photo is drawn only when bytes exist; otherwise the layout's default image stays.
		if (photoBytes != null && photoBytes.length > 0) {
			photoView.setImageBitmap(bitmapHelper.toCircle(photoBytes));
		}
		if (TextUtils.isEmpty(address)) {
			localeView.setVisibility(View.GONE);
		} else{
			localeView.setVisibility(View.VISIBLE);
			localeView.setText(address);
		}
		// Exactly one of the find and save layouts is visible, chosen by whether EntryStore
		// already holds this number.
		inContacts = contactManager.hasEntry(phoneNumber);
		if (inContacts) {
			findContactsLayout.setVisibility(View.VISIBLE);
			saveContactsLayout.setVisibility(View.GONE);
		} else {
			findContactsLayout.setVisibility(View.GONE);
			saveContactsLayout.setVisibility(View.VISIBLE);
		}
		
		/**
		 * 启动定时器
		 */
		timerTask = new EndCallTimerTask(this);
		// A daemon Timer runs the task once after one second and then every second, until an
		// action, returnToMain or onStop cancels it.
		timer = new Timer(true);
		timer.schedule(timerTask, 1000, 1000);
		
		// Click listeners are attached even for an unusable number; numberAvailable then blocks
		// every action in onClick.
		dialingLayout.setOnClickListener(this);
		findContactsLayout.setOnClickListener(this);
		saveContactsLayout.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		//当前通话结束,保存当前来电号码有效
		numberAvailable = true;
		
		//退出此界面锁屏
		if(IncomingCall_activity.keyguardLock != null){
			// The keyguard is re-enabled and released only when the screen closes without any of
			// the three actions having started.
			if(!navigating){
				IncomingCall_activity.keyguardLock.reenableKeyguard();
				IncomingCall_activity.keyguardLock = null;
				navigating = false;
			}
		}
		
		setContentView(R.layout.null_view);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// timer is null only if onCreate never created it; calling Timer.cancel again after an
		// action has cancelled it has no effect.
		if (timer != null) {
			timer.cancel();
		}
		endCallTimeNum = 0;
		// Finishing on stop means the screen never resumes once it goes to the background.
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only colours change here: ACTION_DOWN gives icon and label the pressed look and
		// ACTION_UP restores the normal one; the dial case changes only its label.
		switch (v.getId()) {
		case R.id.end_call_find_contacts: //查找联系人背景
			if (event.getAction() == MotionEvent.ACTION_UP) {
				lookContactIcon.setBackgroundResource(R.drawable.look_contact_button_bg);
				lookText.setTextColor(Color.parseColor("#464648"));
			} 
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				lookContactIcon.setBackgroundResource(R.drawable.look_contacts_button_focused);
				lookText.setTextColor(Color.parseColor("#FF0000"));
			}
			event.getAction();
			break;
		case R.id.end_call_save_contacts:	
			if (event.getAction() == MotionEvent.ACTION_UP) {
				saveContactIcon.setBackgroundResource(R.drawable.save_contact_button_bg);
				saveText.setTextColor(Color.parseColor("#464648"));
			} 
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				saveContactIcon.setBackgroundResource(R.drawable.save_contacts_button_focused);
				saveText.setTextColor(Color.parseColor("#FF0000"));
			}
			event.getAction();
			break;
		case R.id.end_call_dialing:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				dialingText.setTextColor(Color.parseColor("#464648"));
			} 
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				dialingText.setTextColor(Color.parseColor("#FF0000"));
			}
			event.getAction();
			break;
		}
		// Returns the activity's own touch result, which is normally false, so the view still
		// handles the event and fires onClick after ACTION_UP.
		return super.onTouchEvent(event);
	}
}
