/*
 * Drives the right-hand call-log pane, which shows a header for one call record and a list of
 * related records below it. showCallLog fills the header and loads the first page from
 * RecordStore. CallLogHandler is installed as the application's importHandler and reruns that step
 * when a record arrives. When the list stops scrolling at its last row, the next page is appended
 * and the list is re-sorted. The helper listeners and the handler read and write this fragment's
 * package-private fields directly, so those fields are shared state, and renaming or retyping them
 * affects those classes.
 */
package com.taltevio.mobilepstn.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevio.mobilepstn.activities.AddContact_Activity;
import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.mobilepstn.adapter.CallLogAdapter;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.database.RecordStore;
import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.model.PhoneEntry;
import com.taltevio.mobilepstn.utils.CircleBitmapHelper;
import com.taltevio.mobilepstn.utils.ClickGuard;
import com.taltevio.mobilepstn.utils.MiscUtils;
import com.taltevio.padmobilepstn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CallLogDetailFragment extends TwoPaneFragment implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private ImageView photoView;
	private ImageView dialButton;
	private ImageView deleteButton;
	private RelativeLayout dialLayout;
	private TextView nameView;
	private TextView phoneView;
	private LinearLayout lookSaveLayout;
	ImageView saveContactButton;
	ListView detailList;
	RelativeLayout headerLayout;
	TextView lookSaveText;
	CallLogAdapter detailAdapter;
	/**
	 * The record whose details are shown. It is set from the "calllog" argument or by handler
	 * message 1, and the dial, look/save and paging steps read it.
	 */
	CallRecord callLog;
	/**
	 * Backs detailAdapter. showCallLog swaps in a new list, so any adapter built before that swap
	 * still points at the old one.
	 */
	List<CallRecord> callLogs;
	private List<CallRecord> pendingLogs;
	private ContactInfo contact;
	private EntryStore contactDao;
	RecordStore callLogDao;
	MyApplication app;
	private CircleBitmapHelper photoUtil;
	Context context;
	/**
	 * One past the last visible row, as computed in onScroll. It is compared with callLogs.size()
	 * to detect that the end of the list has been reached.
	 */
	private int scrollPosition = 0;
	/**
	 * Set from the contact store in showCallLog. It chooses between the look and save branches in
	 * onClick, and between the backgrounds in CallLogTouchListener.
	 */
	boolean isContact;
	String phone = "";
	/**
	 * False when the number is the two-space unknown form. CallLogTouchListener then ignores
	 * touches.
	 */
	boolean hasNumber;
	/**
	 * The raw number of the shown record. onClick uses it to look up the contact and to seed a new
	 * contact.
	 */
	private String displayNumber = null;
	View bottomView;
	byte[] photoBytes;
	private android.graphics.Bitmap defaultPhoto;
	/**
	 * Rebuilt on each delete click. CancelClickListener, DeleteConfirmListener and onStop close
	 * whichever dialog this field holds.
	 */
	Dialog deleteDialog;
	/**
	 * A single listener instance serves the fragment's whole life and is attached again on each
	 * showCallLog call that has a number.
	 */
	private View.OnTouchListener touchListener = new CallLogTouchListener(this);

	/**
	 * Sorts the list in place. The adapter shares the same list object, so a sort after the
	 * adapter is set needs notifyDataSetChanged before the new order is drawn.
	 */
	final void sortCallLogs() {
		Collections.sort(this.callLogs, new CallLogComparator(this));
	}

	/**
	 * Requires the views found in onCreateView, and a non-null number, since startsWith is called
	 * on it directly. It rewrites every header control, because a previous record's state must not
	 * leak into the new one.
	 */
	void showCallLog(CallRecord call) {
		this.displayNumber = call.getNumber();
		// numbers starting with two spaces stand for an unknown caller
		if (this.displayNumber.startsWith("  ")) {
			// With no number, the dial and save controls are disabled and greyed out, the
			// touch feedback listener stays inactive and the default photo shows.
			this.hasNumber = false;
			this.photoView.setImageResource(R.drawable.contacts_big_photo);
			this.nameView
					.setText("未知联系人");
			this.phoneView
					.setText("无号码");
			this.dialLayout.setClickable(false);
			this.lookSaveLayout.setClickable(false);
			this.dialButton
					.setBackgroundResource(R.drawable.small_dialing_button_forbid);
			this.saveContactButton
					.setBackgroundResource(R.drawable.save_contacts_button_forbid);
			this.lookSaveText.setText("保存联系人");
			this.lookSaveText.setTextColor(Color.parseColor("#989e9f"));
		} else {
			this.hasNumber = true;
			this.dialLayout.setClickable(true);
			this.lookSaveLayout.setClickable(true);
			this.dialButton
					.setBackgroundResource(R.drawable.small_dialing_button);
			this.saveContactButton
					.setBackgroundResource(R.drawable.save_contacts_button_normal);
			this.lookSaveText.setTextColor(Color.parseColor("#464648"));
			// The number always appears in the number field, and it doubles as the name when the
			// record's name is empty or null.
			this.phoneView.setText(call.getNumber());
			if (TextUtils.isEmpty(call.getName())) {
				this.nameView.setText(call.getNumber());
			} else {
				this.nameView.setText(call.getName());
			}
			this.lookSaveLayout.setOnTouchListener(this.touchListener);

			this.photoBytes = call.getPhoto();
			// The placeholder photo is decoded on every call that has a number. onDestroy() recycles only
			// the last one assigned.
			this.defaultPhoto = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.contacts_big_photo);
			// Only a non-empty byte array is turned into a circular bitmap by photoUtil. A null or
			// zero-length array falls back to the placeholder.
			if ((this.photoBytes != null) && (this.photoBytes.length > 0)) {
				this.photoView
						.setImageBitmap(this.photoUtil.toCircle(this.photoBytes));
			} else {
				this.photoView.setImageBitmap(this.defaultPhoto);
			}

			// The result is kept in isContact, so the label chosen here and the later click and
			// touch behaviour agree.
			this.isContact = this.contactDao.hasEntry(call.getNumber());
			if (this.isContact) {
				this.saveContactButton
						.setBackgroundResource(R.drawable.look_contact_button_bg);
				this.lookSaveText.setText("查看联系人");
			} else {
				this.saveContactButton
						.setBackgroundResource(R.drawable.save_contact_button_bg);
				this.lookSaveText.setText("保存联系人");
			}

		}

		// Replaces the list with the first page for this record, using bounds 0 and 9. The scroll
		// handler asks for later pages using scrollPosition and scrollPosition + 9.
		this.callLogs = this.callLogDao.getRecordsPage(call, 0, 9);
		
		if(callLogs.size() >= 0 ){
			bottomView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent. The returned view is attached by the fragment machinery.
		View rootView = inflater.inflate(R.layout.calllog_detail_activity, null);

		this.photoView = ((ImageView) rootView
				.findViewById(R.id.calllog_iv_photo));

		this.dialButton = ((ImageView) rootView
				.findViewById(R.id.calllog_iv_dial));

		this.deleteButton = ((ImageView) rootView
				.findViewById(R.id.calllog_imageV_delete));

		this.saveContactButton = ((ImageView) rootView
				.findViewById(R.id.iv_operateContact));

		this.dialLayout = ((RelativeLayout) rootView
				.findViewById(R.id.calllog_rl_dial));

		this.headerLayout = ((RelativeLayout) rootView
				.findViewById(R.id.calllog_detail_header));
		this.nameView = ((TextView) rootView
				.findViewById(R.id.calllog_tv_name));

		this.phoneView = ((TextView) rootView
				.findViewById(R.id.calllog_tv_phonenum));

		this.detailList = ((ListView) rootView
				.findViewById(R.id.calllog_lv_detail));

		this.lookSaveText = ((TextView) rootView
				.findViewById(R.id.calllog_tv_look));

		this.lookSaveLayout = (LinearLayout) rootView
				.findViewById(R.id.calllog_lookorsave_contacts);
		
		this.bottomView = rootView.findViewById(R.id.bottom_view);

		this.deleteButton.setOnClickListener(this);
		this.dialLayout.setOnClickListener(this);
		this.lookSaveLayout.setOnClickListener(this);

		this.detailList.setOnScrollListener(this);
		// Stored because CallLogHandler and the dialog code use it after this method returns.
		this.context = getActivity();
		this.app = ((MyApplication) getActivity().getApplication());
		this.photoUtil = new CircleBitmapHelper();

		this.contactDao = EntryStore.getInstance(getActivity());
		this.callLogDao = RecordStore.getInstance(getActivity());

		this.pendingLogs = new ArrayList<CallRecord>();
		// Starts empty so the adapter has a list even when there are no arguments. When there are
		// arguments, showCallLog replaces the list before the adapter is built.
		this.callLogs = new ArrayList<CallRecord>();

		// The initial record arrives under the key "calllog". Without arguments, the header and
		// bottom bar stay hidden until handler message 1 supplies a record.
		Bundle arguments = getArguments();
		if (arguments != null) {
			this.callLog = ((CallRecord) arguments.getSerializable("calllog"));
			showCallLog(this.callLog);
		} else {
			this.headerLayout.setVisibility(View.INVISIBLE);
			bottomView.setVisibility(View.GONE);

		}

		// Built after showCallLog, so it wraps the loaded first page rather than the empty list.
		this.detailAdapter = new CallLogAdapter(getActivity(), this.callLogs);

		this.detailList.setAdapter(this.detailAdapter);

		sortCallLogs();

		// From here on, messages sent to app.importHandler reach this fragment. What 1 shows a
		// record, 2 hides the pane and 3 shows the low-storage toast.
		this.app.importHandler = new CallLogHandler(this);

		return rootView;
	}

	@Override
	public void onCreate(Bundle bundle) {

		super.onCreate(bundle);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// refreshValue is set before the rapid-click guard, so it changes even when the click is
		// then dropped.
		case R.id.calllog_rl_dial:
		  MainActivity.refreshValue=1;
			if (ClickGuard.isRapidClick()) {
				return;
			}

			// obtainMessage binds the message to messageHandler, so sendMessage delivers it there.
			Message message = this.app.messageHandler.obtainMessage();

			// The contact is matched by name, photo and displayNumber. With no match, contactId is
			// sent as 0.
			this.contact = this.contactDao.findEntry(this.callLog.getName(),
					this.callLog.getPhoto(), this.displayNumber);

			Map data = new HashMap();
			data.put("number", this.callLog.getNumber());
			data.put("name", this.callLog.getName());
			data.put("photo", this.callLog.getPhoto());
			if (this.contact != null)
				data.put("contactId", this.contact.getId());
			else {
				data.put("contactId", Integer.valueOf(0));
			}

			// The receiver gets what 1001 with a map holding the keys number, name, photo and
			// contactId.
			message.what = 1001;
			message.obj = data;

			this.app.messageHandler.sendMessage(message);

			MyApplication.callInProgress = false;

			break;
		case R.id.calllog_imageV_delete:
			// Delete is ignored while the dialing flag makes isRepeatFlag true.
			if (ClickGuard.isRepeatFlag(MyApplication.dialing)) {
				return;
			}

			this.deleteDialog = new Dialog(this.context, R.style.myDialog);

			RelativeLayout dialogRoot = (RelativeLayout) View.inflate(
					this.context, R.layout.dialog_delete, null);

			dialogRoot.findViewById(R.id.delete_bt_cancle).setOnClickListener(
					new CancelClickListener(this));

			dialogRoot.findViewById(R.id.delete_bt_ok).setOnClickListener(
					new DeleteConfirmListener(this));

			this.deleteDialog.setContentView(dialogRoot);
			this.deleteDialog.show();
			// The window attributes are changed after show(). Width 428 is in pixels, as
			// WindowManager.LayoutParams widths are, and the height wraps the content.
			Window window = this.deleteDialog.getWindow();
			window.setGravity(Gravity.CENTER_HORIZONTAL);

			WindowManager.LayoutParams params = window.getAttributes();
			params.width = 428;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);

			break;
		case R.id.calllog_lookorsave_contacts:
			if (ClickGuard.isRepeatFlag(MyApplication.dialing)) {
				return;
			}

			MyApplication.ringing = false;
			// isContact decides the action. An existing contact is marked favourite and handed to
			// timerHandler as what 4, with its id in arg1. Otherwise AddContact_Activity opens
			// with a new contact seeded with one type-1 number.
			if (this.isContact) {

				MainActivity.viewPager.setCurrentItem(3);

				this.contact = this.contactDao.findEntry(this.callLog.getName(),
						this.callLog.getPhoto(), this.displayNumber);
				this.contact.setFavorite(true);

				Handler localHandler = this.app.timerHandler;
				// This reuses the message variable declared in the dial case, which is in scope
				// across the switch. Message.obtain() is untargeted until sendMessage sets the
				// target.
				message = Message.obtain();
				message.what = 4;
				message.arg1 = this.contact.getId();
				System.out.println("通话记录详情.....contactId= "  + this.contact.getId() );
				message.obj = this.contact;
				localHandler.sendMessage(message);

			} else {
			  MainActivity.refreshValue=1;
				Intent intent = new Intent(getActivity(),
						AddContact_Activity.class);
				this.contact = new ContactInfo();
				ArrayList phoneList = new ArrayList();
				PhoneEntry phoneEntry = new PhoneEntry();
				phoneEntry.setType(1);
				phoneEntry.setNumber(this.displayNumber);
				phoneList.add(phoneEntry);
				this.contact.setPhoneNumbers(phoneList);
				intent.putExtra("contact", this.contact);
				startActivity(intent);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisiblePos,
			int visibleCount, int totalCount) {
		// For example, with the first visible row at 3 and 6 rows visible, the result is 9: the
		// last row of a 9-row list is on screen.
		this.scrollPosition = (firstVisiblePos + visibleCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading happens only when scrolling has stopped with the last row visible. With 9
		// records loaded, the store is asked for bounds 9 and 18, the results are appended and
		// re-sorted, and the adapter is refreshed. An empty page changes nothing, so each later
		// idle at the end queries again.
		if ((this.scrollPosition == this.callLogs.size())
				&& (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
			this.pendingLogs = this.callLogDao.getRecordsPage(this.callLog,
					this.scrollPosition, this.scrollPosition + 9);
			if (this.pendingLogs.size() > 0) {
				Iterator iter = this.pendingLogs.iterator();
				while (iter.hasNext()) {
					CallRecord record = (CallRecord) iter.next();

					this.callLogs.add(record);
				}

				sortCallLogs();
				this.detailAdapter.notifyDataSetChanged();
			}
			// Clears the list returned by the store once its items have been copied into callLogs.
			this.pendingLogs.clear();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// The dialog is rebuilt on every delete click, so dismissing it here loses no state.
		if ((this.deleteDialog != null) && (this.deleteDialog.isShowing()))
			this.deleteDialog.dismiss();
	}

	@Override
	public void onDestroy() {

		if (photoView != null) {
			photoView.setBackgroundDrawable(null);
			photoView = null;
		}
		
		if (dialButton != null) {
			dialButton.setBackgroundDrawable(null);
			dialButton = null;
		}
		
		if (deleteButton != null) {
			deleteButton.setBackgroundDrawable(null);
			deleteButton = null;
		}
		
		if (saveContactButton != null) {
			saveContactButton.setBackgroundDrawable(null);
			saveContactButton = null;
		}
		
		dialLayout = null;

		nameView = null;
		phoneView = null;
		lookSaveLayout = null;
		detailList = null;
		lookSaveText = null;
		detailAdapter = null;
		callLog = null;
		// The adapter shares this list, so clearing it also empties what the adapter holds.
		if(callLogs!=null)
	      {
	       callLogs.clear();
	       callLogs= null;
	      }
		if(pendingLogs!=null)
	      {
	       pendingLogs.clear();
	       pendingLogs= null;
	      }
		contactDao = null;

		callLogDao = null;
		contact = null;
		displayNumber = null;
		photoBytes = null;
		// Once headerLayout is null, CallLogHandler skips messages 1 and 2.
		headerLayout = null;
		context = null;
		if (bottomView != null) {
			bottomView.setBackgroundDrawable(null);
			bottomView = null;
		}
		photoUtil = null;

		MiscUtils.recycleBitmap(defaultPhoto);
		
		super.onDestroy();
	}
}
