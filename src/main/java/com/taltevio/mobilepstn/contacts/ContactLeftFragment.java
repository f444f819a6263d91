/*
 * Shows the contacts from EntryStore in a ListView and narrows them as the user types:
 * onTextChanged picks a filter from the query's characters and replaces contacts, then
 * afterTextChanged sorts it, builds a new ContactsAdapter, loads photos for up to 20 rows and
 * reports row 0 to app.statusHandler. Selections go out as what=1 with the ContactInfo in obj and
 * the row in arg1, and an empty list goes out as what=2. contacts is the shown list and
 * allContacts the full one. Clearing the search box in onResume, onStop or restoreSelection reruns
 * this watcher path.
 */
package com.taltevio.mobilepstn.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.mobilepstn.activities.NewContact_activity;
import com.taltevio.mobilepstn.adapter.ContactsAdapter;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.model.PhoneEntry;
import com.taltevio.mobilepstn.ui.QuickAlphabeticBar;
import com.taltevio.mobilepstn.utils.ClickGuard;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.mobilepstn.utils.MiscUtils;
import com.taltevio.padmobilepstn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ContactLeftFragment extends TwoPaneFragment
 implements TextWatcher, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
	/**
	 * Row positions in the adapter and in selection messages index this list; onTextChanged
	 * replaces it with each filter result.
	 */
	List<ContactInfo> contacts;
	private List<ContactInfo> nameMatches;
	/**
	 * Every filter scans this list and returns a new one. After loadContacts or an empty query it
	 * is the same object as contacts, so sorting the shown list reorders it too.
	 */
	List<ContactInfo> allContacts;
	
	QuickAlphabeticBar alphabeticBar;
	private TextView positionText;
	ListView listView;
	EditText searchEdit;
	ContactsAdapter adapter;
	EntryStore contactManager;
	
	Context context;
	/**
	 * Created only when absent, so it survives view recreation until onDestroy clears it.
	 */
	Map<Integer, Integer> positionCache;
	
	MyApplication app;

	private View rootView;

	private RelativeLayout addContactLayout;
	private ImageView addContactIcon;

	private final String tag = "ContactLeft_fragment";
	private int lastIndex = 0;
	
	/**
	 * Reset to false each time the view is rebuilt; only markDataLoaded sets it.
	 */
	boolean dataLoaded=false;

	Dialog dialog;

	ContactInfo selectedContact;

	boolean destroyed = false;
	
	/**
	 * Row that restoreSelection focuses when no contact was handed over; each restore resets it to
	 * 0, and it must stay below contacts.size().
	 */
	int selectedIndex = 0;
	
	/**
	 * Receives a row number in msg.what and drops avatars more than 20 rows away from it.
	 */
	Handler messageHandler = new AvatarTrimHandler(this);

	/**
	 * Keeps the order of allContacts and adds a contact once even when several of its numbers
	 * match, because of the break; for example "138" matches a contact holding 13800001111.
	 */
	private List<ContactInfo> filterByNumber(String number) {
		List<ContactInfo> filteredResult = new ArrayList<ContactInfo>();
		for (int i = 0; i < allContacts.size(); i++) {
			ContactInfo info = allContacts.get(i);
			ArrayList<PhoneEntry> numberList = info.getPhoneNumbers();
			if (numberList != null) {
				for (int j = 0; j < numberList.size(); j++) {
					PhoneEntry phone = numberList.get(j);
					String phoneNumber = phone.getNumber();
					if (phoneNumber != null && phoneNumber.contains(number)) {
						filteredResult.add(info);
						break;
					}
				}
			}
		}
		return filteredResult;
	}

	/**
	 * Both selection paths pass through here; arg1 is the row within contacts at the time of
	 * sending.
	 */
	private void sendContactMessage(ContactInfo info, int position) {
		Message message = Message.obtain();
		message.what = 1;
		message.obj = info;
		message.arg1 = position;
		System.out.println("chuanzhi contact.getId() = "+info.getId());
		app.statusHandler.sendMessage(message);
	}

	/**
	 * Always reports row 0, whatever the contact's real position.
	 */
	void notifyContactSelected(ContactInfo info) {
		sendContactMessage(info, 0);
	}
	
	/**
	 * Case-sensitive substring test on getSource; onTextChanged lowercases only the query before
	 * calling this.
	 */
	private List<ContactInfo> filterByPinyin(String name) {
		List<ContactInfo> filteredResult = new ArrayList<ContactInfo>();
		for (int i = 0; i < allContacts.size(); i++) {
			ContactInfo info = allContacts.get(i);
			String pinyin = info.getSource();
			if (pinyin != null && pinyin.contains(name)) {
				filteredResult.add(info);
			}

		}
		return filteredResult;
	}

	/**
	 * Sorts in place with ContactNameComparator and leaves null or one-element lists untouched.
	 */
	static void sortContacts(List<ContactInfo> list){
		if(list != null && list.size()>1){
			Collections.sort(list,
					new ContactNameComparator());
		}
	}
	/**
	 * Substring match on the display name that skips contacts without one; the order follows
	 * allContacts.
	 */
	private List<ContactInfo> filterByName(String name) {
		List<ContactInfo> filteredResult = new ArrayList<ContactInfo>();
		for (int i = 0; i < allContacts.size(); i++) {
			ContactInfo info = allContacts.get(i);
			String infoName = info.getName();
			if (infoName != null && infoName.contains(name)) {
				filteredResult.add(info);
			}
		}
		return filteredResult;
	}

	/**
	 * A fresh adapter is built each time. listView is null once onDestroy() has run, so the adapter is
	 * then only stored.
	 */
	void setContactList(List<ContactInfo> list) {
		adapter = new ContactsAdapter(context, list);
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}

	void markDataLoaded() {
		dataLoaded = true;
	}

	// Selects the contact handed over from another screen, otherwise the remembered index
	void restoreSelection() {
		// Clearing the text fires this fragment's TextWatcher. That rebuilds the adapter from the
		// full list and sends what=1 for row 0, so it goes first and the selection below wins.
		if (searchEdit != null && !TextUtils.isEmpty(searchEdit.getText())) {
			searchEdit.setText("");
		}
		// A handed-over contact takes priority. It becomes the pending call info and is cleared at
		// the end, so it is applied only once.
		if (MyApplication.getCallInfo() != null) {
			ContactInfo skipContact = MyApplication.getCallInfo();
			MyApplication.setPendingCallInfo(skipContact);
			int skipId = skipContact.getId();
			System.out.println("skip  skipid =  " + skipId);
			// Matching is by id, not by object, so a copy passed from another screen still finds
			// its row; if no id matches, nothing is selected or sent.
			if (contacts != null && skipContact != null && contacts.size() != 0) {
				for (int i = 0; i < contacts.size(); i++) {
					if (contacts.get(i).getId() == skipId) {
						selectedIndex = contacts.indexOf(contacts.get(i));
						System.out.println("skip  li mian de tiaozhuan xuanzhong ");
						adapter.setFocusedPosition(selectedIndex);
						adapter.notifyDataSetInvalidated();
						sendContactMessage(contacts.get(i), selectedIndex);
						// Reset so that the next restore without a handed-over contact starts from
						// row 0.
						selectedIndex = 0;
					}
				}
			}
			MyApplication.setCallInfo(null);
			Logger.info("lsl", "contactLeft 中选中操作的 if ");
		} else if (contacts.size() != 0) {
			System.out.println("onResume.. initShowValue() index =" + selectedIndex);
			adapter.setFocusedPosition(selectedIndex);
			adapter.notifyDataSetInvalidated();
			selectedContact = contacts.get(selectedIndex);
			sendContactMessage(selectedContact, selectedIndex);
			selectedIndex = 0;
			MyApplication.setPendingCallInfo(selectedContact);
			Logger.info("lsl", "contactLeft 中选中操作的  else ");
		} else {
			// what=2 tells the status listener there is no contact to show.
			app.statusHandler.sendEmptyMessage(2);
		}
	}

	public final void loadContacts() {
		contactManager = EntryStore.getInstance(MyApplication.appContext);
		// Both fields stay unchanged when no EntryStore instance is returned.
		if (contactManager != null) {
			contacts = contactManager.getAllEntries();
			allContacts = contacts;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.info("lsl", "ContactLeft_fragment：into     onCreateView()");
		context = getActivity();
		// The lists start empty rather than null, so the watcher and restoreSelection can run
		// before loading finishes.
		contacts = new ArrayList<ContactInfo>();
		nameMatches = new ArrayList<ContactInfo>();
		dataLoaded = false;
		if(positionCache == null)
			positionCache = new HashMap<Integer, Integer>();
		allContacts = new ArrayList<ContactInfo>();
		rootView = inflater.inflate(
				R.layout.contacts_left_activity, null);

		searchEdit = ((EditText) rootView.findViewById(R.id.et_search));
		// focusListener is declared further down, but as a field initializer it already exists
		// before this runs.
		searchEdit.setOnFocusChangeListener(focusListener);
		listView = ((ListView) rootView.findViewById(R.id.acbuwa_list));
		alphabeticBar = ((QuickAlphabeticBar) rootView
				.findViewById(R.id.fast_scroller));
		positionText = (TextView) rootView.findViewById(R.id.fast_position);
		addContactLayout = (RelativeLayout) rootView.findViewById(R.id.rl_add_contacts);
		addContactIcon = (ImageView) rootView.findViewById(R.id.iv_add_contacts);

		addContactLayout.setOnClickListener(this);
		addContactLayout.setOnTouchListener(this);
		searchEdit.addTextChangedListener(this);
		listView.setOnItemClickListener(this);
		alphabeticBar.setOverlayText(positionText);
		MiscUtils.hideKeyboard(getActivity(), rootView);
		app = ((MyApplication)getActivity().getApplication());
		listView.setOnScrollListener(new ContactScrollListener(this));
		// Loading starts only after every view and listener is wired. The ContactHandler then
		// replaces whatever handler an earlier view stored in app.timerHandler.
		new ContactLoadTask(this).execute();
		app.timerHandler= new ContactHandler(this);
		return rootView;
	}

	/**
	 * Reads photo bytes for the first min(20, size) entries only: 35 contacts load rows 0–19, and
	 * 8 contacts load all 8. Later rows keep whatever photo they already hold. The parameter
	 * shadows the field of the same name, and contactManager must already be set.
	 */
	public final void loadAvatars(List<ContactInfo> allContacts, ContactsAdapter adapter){
		if(allContacts.size()>20){
			for(int i=0;i<20;i++){
				byte[] photo = contactManager.getEntryData(allContacts.get(i).getId());
				allContacts.get(i).setPhoto(photo);
			}
		}else{
			for(int i=0;i<allContacts.size();i++){
				byte[] photo = contactManager.getEntryData(allContacts.get(i).getId());
				allContacts.get(i).setPhoto(photo);
			}
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public final void afterTextChanged(Editable s) {
		// A new adapter is built because onTextChanged may have made contacts a different list
		// object.
		ContactLeftFragment.sortContacts(contacts);
		adapter = new ContactsAdapter(getActivity(),
				contacts);
		listView.setAdapter(adapter);
		Logger.info("lsl", "afterTextChanged方法中 的  clist.size =" + contacts.size());
		// Row 0 is focused and reported here with arg1 left unset, so the status listener learns
		// only the contact.
		if (contacts != null && contacts.size() > 0) {
			loadAvatars(contacts, adapter);
			adapter.setFocusedPosition(0);
			Message message = Message.obtain();
			message.what = 1;
			message.obj = contacts.get(0);
			app.statusHandler.sendMessage(message);
		} else {
			app.statusHandler.sendEmptyMessage(2);
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// The watcher calls this first on every edit, so contactManager exists before
		// afterTextChanged loads avatars through it.
		MiscUtils.dismissDialog();
		if (contactManager == null)
			contactManager = EntryStore.getInstance(context);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_add_contacts:
			// When ClickGuard reports a repeat for MyApplication.dialing, the method returns
			// before the dialog is dismissed.
			if (ClickGuard.isRepeatFlag(MyApplication.dialing)) {
				return;
			}
			MainActivity.refreshValue = 3;
			MyApplication.ringing = true;
			Intent intent = new Intent(getActivity(),
					NewContact_activity.class);
			// Names this fragment as the caller of the new-contact screen.
			intent.putExtra("skipFragment", "ContactLeft_fragment");
			startActivity(intent);

			break;

		default:
			break;
		}
		MiscUtils.dismissDialog();
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		adapter.setFocusedPosition(position);
		adapter.notifyDataSetInvalidated();
		selectedContact = new ContactInfo();
		selectedContact = contacts.get(position);
		System.out.println("联系人liebiao          "+selectedContact.getId());
		if(selectedContact.getPhoto() == null){
			System.out.println("选中的头像字节数组为空");
		}else{
			System.out.println("选中的头像字节数组不为空 "+selectedContact.getPhoto().length);
		}
		// The tapped contact is reported and only then stored as the pending call info.
		this.sendContactMessage(selectedContact, position);
		Logger.info("lsl", "被选中的条目值 position = " + position);
		MyApplication.setPendingCallInfo(selectedContact);
		MiscUtils.dismissDialog();
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {

		// Branches are tried in order: empty text, only CJK ideographs (name), digits only
		// (number, then name), ASCII letters only (pinyin), anything else (name). For example "张"
		// searches names, "138" numbers, "zh" pinyin and "a1" names.
		if(TextUtils.isEmpty(s.toString())){
			// Shares the full list rather than copying it.
			contacts = allContacts;
			Logger.info("lsl","删除搜索框中所有字符后的 searchList.size ="+allContacts.size());
			Logger.info("lsl","删除搜索框中所有字符后的 clist.size ="+contacts.size());
		}else if(s.toString().matches("[\\u4E00-\\u9FA5]+")){
			//根据姓名查询
			long startTime = System.currentTimeMillis();
			Logger.info("lsl","查询前时间="+startTime);
			contacts = filterByName(s.toString());
			long endTime = System.currentTimeMillis();
			Logger.info("lsl","查询后时间="+endTime);
			Logger.info("lsl","时间差="+(endTime - startTime));
			Logger.info("lsl","根据姓名查找联系人 的  clist.size ="+contacts.size());
		}else if(s.toString().matches("^[0-9]*$")){
			//根据号码查询+根据name(备注)查询
			contacts = filterByNumber(s.toString());
			ContactLeftFragment.sortContacts(contacts);
			Logger.info("lsl","根据号码查找联系人 的  clist.size ="+contacts.size());
			nameMatches = filterByName(s.toString());
			// Name matches whose name is not already present are appended after the number
			// matches. The comparison is by name, so two contacts with equal names count as one.
			// If no number matched, the name matches become the list.
			if (nameMatches != null && nameMatches.size() > 0) {
				for (int i = 0; i < nameMatches.size(); i++) {
					boolean flag = false;
					if (contacts != null && contacts.size() > 0) {
						for (int j = 0; j < contacts.size(); j++) {
							if (TextUtils.equals(contacts.get(j).getName(), nameMatches.get(i)
									.getName())) {
								flag = true;
							}
						}
						if (!flag)
							contacts.add(nameMatches.get(i));
					} else {
						contacts = nameMatches;
					}
				}
			}
			nameMatches = null;
		}
		
		//根据英文字符查询
		else if(s.toString().matches("^[A-Za-z]+$")){
			// Only the query is lowercased; the stored pinyin source is compared as it is.
			contacts = filterByPinyin(s.toString().toLowerCase());
			ContactLeftFragment.sortContacts(contacts);
		}
		else{
			contacts = filterByName(s.toString());
			ContactLeftFragment.sortContacts(contacts);
			Logger.info("lsl","根据特殊符号搜索时的clist.size = "+contacts.size());
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Pager swiping is blocked while the add button is pressed or dragged and re-enabled on
		// release. Returning false lets the tap still reach onClick.
		if (v.getId() == R.id.rl_add_contacts) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				MainActivity.viewPager.setSwipeEnabled(true);
				addContactIcon
						.setBackgroundResource(R.drawable.add_contact_bg);
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				MainActivity.viewPager.setSwipeEnabled(false);
				addContactIcon
						.setBackgroundResource(R.drawable.add_contacts_focused);
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				MainActivity.viewPager.setSwipeEnabled(false);
			}
		}
		return false;
	}

	private View.OnFocusChangeListener focusListener = new SearchFocusListener(this);
	@Override
	public final void onResume() {
		super.onResume();
		Logger.info("lsl", "ContactLeft_Fragment：into     onResume()");
		// Clearing a non-empty box fires the watcher, which restores the full list and reports row
		// 0; an empty box is left alone, so nothing is rebuilt.
		if (searchEdit != null) {
			 if(!TextUtils.isEmpty(searchEdit.getText())){
				 searchEdit.setText("");
			 }
		}
	}

	@Override
	public final void onPause() {
		super.onPause();

	}

	@Override
	public final void onStop() {
		super.onStop();
		// Same reset as onResume, so the list is complete when the fragment is next shown.
		if (searchEdit != null) {
			if (!TextUtils.isEmpty(searchEdit.getText())) {
				searchEdit.setText("");
			} 
		}
	}
	
	

	@Override
	public final void onDestroy() {
		super.onDestroy();
		destroyed = true;
		alphabeticBar = null;
		context = null;
		contactManager = null;
		selectedIndex = 0;
		listView = null;
		adapter = null;
		selectedContact = null;
		if(searchEdit!=null){
			searchEdit.setBackgroundDrawable(null);
			searchEdit = null;
		}
			
		rootView=null;
		
		if(positionCache != null){
			positionCache.clear();
			positionCache = null;
		}
		// contacts and allContacts may be one list, in which case the second clear has no further
		// effect.
		if(contacts != null ){
			contacts.clear();
			contacts = null;
		}
			
		if(nameMatches != null){
			nameMatches.clear();
			nameMatches = null;
		}
		if(allContacts != null){
			allContacts.clear();
			allContacts = null;
		}
			
		if(dialog != null){
			dialog.cancel();
			dialog = null;
		}
		if(addContactIcon != null){
			addContactIcon.setBackgroundDrawable(null);
			addContactIcon = null;
		}
		if(addContactLayout != null){
			addContactLayout.setBackgroundDrawable(null);
			addContactLayout = null;
		}
		positionText = null;
		app = null;
	}
}
