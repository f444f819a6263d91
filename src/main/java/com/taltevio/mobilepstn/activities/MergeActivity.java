/*
 * Lets the user pick a second contact to merge the contact passed in the "contact" extra into,
 * then opens ModifyActivity with the merged result. A background task is started on create, and
 * the search box drives filtering: onTextChanged swaps the contacts field for a filtered list (by
 * name for CJK text, by phone and then name for digits, by the source string for letters, by name
 * otherwise), and afterTextChanged sorts it, builds a fresh adapter and loads photos for the first
 * rows. A tap copies the current contact's data into the tapped one and hands it on. The screen
 * finishes on cancel, on stop and after a merge.
 */
package com.taltevio.mobilepstn.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevio.mobilepstn.adapter.ContactsAdapter;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.model.Address;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.model.LabeledValue;
import com.taltevio.mobilepstn.model.PhoneEntry;
import com.taltevio.mobilepstn.ui.QuickAlphabeticBar;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.padmobilepstn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MergeActivity extends Activity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener {
	ListView listView;

	/**
	 * The list currently shown; onTextChanged replaces it and afterTextChanged displays it.
	 */
	List<ContactInfo> contacts;
	/**
	 * The full, unfiltered list that every filter scans.
	 */
	private List<ContactInfo> allContacts;
	/**
	 * Scratch list for name matches during a digit search; it is set back to null once merged in.
	 */
	private List<ContactInfo> matchedContacts;
	ContactsAdapter adapter;
	private ContactInfo selectedContact;
	private ContactInfo currentContact;
	QuickAlphabeticBar alphabeticBar;
	private TextView positionText;
	private EditText searchEdit;
	private TextView cancelView;
	EntryStore contactStore;
	private String tag = "MergeActivity";
	Handler handler = new AvatarClearHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge_activity);

		contactStore = EntryStore.getInstance(
				getApplicationContext());

		searchEdit = (EditText) this.findViewById(R.id.merge_et_search);
		cancelView = (TextView) this.findViewById(R.id.merge_tv_cancel);
		cancelView.setOnClickListener(this);

		listView = (ListView) this.findViewById(R.id.merge_acbuwa_list);
		positionText = (TextView) findViewById(R.id.merge_fast_position);
		alphabeticBar = (QuickAlphabeticBar) this
				.findViewById(R.id.merge_fast_scroller);
		alphabeticBar.setOverlayText(positionText);

		// The contact being merged away; onItemClick dereferences it, so the extra must be
		// present.
		currentContact = (ContactInfo) getIntent().getSerializableExtra(
				"contact");
		// The lists start empty, so a search before they are filled returns empty results rather
		// than hitting a null list.
		matchedContacts = new ArrayList<ContactInfo>();
		contacts = new ArrayList<ContactInfo>();
		allContacts = new ArrayList<ContactInfo>();

		// 开读取数据的线程
		LoadContactsTask loadTask = new LoadContactsTask(this);
		loadTask.execute();

		Logger.debug("lsl", "合并联系人的oncreate");

		// 设置事件监听器
		searchEdit.addTextChangedListener(this);
		listView.setOnItemClickListener(this);
		// 当前的滚动监听器
		listView.setOnScrollListener(new MergeScrollListener(this));
	}

	/**
	 * Substring match on each phone number, so "138" finds "13800001111". The break adds a contact
	 * at most once even when several of its numbers match.
	 */
	private List<ContactInfo> filterByPhone(String query) {
		int size = allContacts.size();
		List<ContactInfo> results = new ArrayList<ContactInfo>();
		for (int i = 0; i < size; i++) {
			ContactInfo contact = allContacts.get(i);
			ArrayList<PhoneEntry> phones = contact.getPhoneNumbers();
			if (phones != null) {
				for (int j = 0; j < phones.size(); j++) {
					PhoneEntry phone = phones.get(j);
					if (phone.getNumber() != null
							&& phone.getNumber().contains(query)) {
						results.add(contact);
						break;
					}
				}
			}
		}

		return results;
	}

	/**
	 * Sorts in place, so the caller's list object itself is reordered.
	 */
	void sortContacts(List<ContactInfo> result) {
		Collections.sort(result, new NameComparator(this));
	}
	/**
	 * Matches against getSource, not getPinyin; contains is case-sensitive, and onTextChanged
	 * lowercases the query first.
	 */
	private List<ContactInfo> filterByPinyin(String query) {
		int size = allContacts.size();
		List<ContactInfo> results = new ArrayList<ContactInfo>();
		for (int i = 0; i < size; i++) {
			ContactInfo contact = allContacts.get(i);
			String pinyin = contact.getSource();
			if (pinyin != null && pinyin.contains(query)) {
				results.add(contact);
			}
		}

		return results;
	}

	/**
	 * Matches the query against the contact's name.
	 */
	private List<ContactInfo> filterByName(String query) {
		int size = allContacts.size();
		List<ContactInfo> results = new ArrayList<ContactInfo>();
		for (int i = 0; i < size; i++) {
			ContactInfo contact = allContacts.get(i);

			String name = contact.getName();
			// Plain case-sensitive substring test, so any name containing the query matches.
			if (name != null && name.contains(query)) {
				results.add(contact);
			}
		}

		return results;
	}

	/**
	 * Points contacts and allContacts at the same list object, so sorting contacts while the
	 * search box is empty reorders allContacts too.
	 */
	public final void loadContacts() {
		contacts = contactStore.getAllEntries();
		allContacts = contacts;

	}

	/**
	 * Only the first min(size, 20) entries get photos: a list of 35 loads 20 and a list of 5 loads
	 * all 5. The adapter is then told to redraw with them.
	 */
	public final void loadPhotos(List<ContactInfo> clist, ContactsAdapter adapter) {
		if (clist.size() > 20) {
			for (int i = 0; i < 20; i++) {
				// 加入图片信息
				byte[] picture = contactStore.getEntryData(
						clist.get(i).getId());
				clist.get(i).setPhoto(picture);
			}
		} else {
			for (int i = 0; i < clist.size(); i++) {
				// 加入图片信息
				byte[] picture = contactStore.getEntryData(
						clist.get(i).getId());
				clist.get(i).setPhoto(picture);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void afterTextChanged(Editable search) {
		// Runs after onTextChanged for the same edit, so it always shows the list that method just
		// chose; a new adapter is built on each keystroke.
		sortContacts(contacts);
		adapter = new ContactsAdapter(this, contacts);
		listView.setAdapter(adapter);
		if (contacts != null && contacts.size() > 0) {
			loadPhotos(contacts, adapter);
			adapter.setFocusedPosition(0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int start, int before,
			int count) {
		// onDestroy nulls the store, so it is obtained again here if a text event arrives after
		// that.
		if (contactStore == null) {
			contactStore = EntryStore.getInstance(this);
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		// An emptied box restores the full list, which afterTextChanged then sorts.
		if (TextUtils.isEmpty(s.toString())) {
			contacts = allContacts;
			Logger.info("lsl", "删除搜索框中所有字符后的 clist.size =" + contacts.size());
		} else if (s.toString().matches("[\\u4E00-\\u9FA5]+")) {// 输入中文进行模糊查询
			long time1 = System.currentTimeMillis();
			Logger.info("lsl", "查询前时间=" + time1);
			contacts = filterByName(s.toString());
			long time2 = System.currentTimeMillis();
			Logger.info("lsl", "查询后时间=" + time2);
			Logger.info("lsl", "时间差=" + (time2 - time1));
			Logger.info("lsl", "根据姓名查找联系人 的  clist.size =" + contacts.size());
		} else if (s.toString().matches("^[0-9]*$")) {// 输入数字
			contacts = filterByPhone(s.toString());
			sortContacts(contacts);
			Logger.info("lsl", "根据号码查找联系人 的  clist.size =" + contacts.size());

			// Name matches are appended unsorted after the sorted phone matches, skipping any
			// already there. For example, phone hits [A, B] plus name hits [B, C] give [A, B, C].
			matchedContacts = filterByName(s.toString());
			if (matchedContacts != null && matchedContacts.size() > 0) {
				boolean alreadyListed = false;
				for (int i = 0; i < matchedContacts.size(); i++) {
					alreadyListed = false;
					if (contacts != null && contacts.size() > 0) {
						for (int j = 0; j < contacts.size(); j++) {
							// The inner loop keeps scanning after a hit; the flag only records
							// that some id matched.
							if (contacts.get(j).getId() == matchedContacts.get(i).getId()) {
								alreadyListed = true;
							}
						}

						if (alreadyListed != true) {
							contacts.add(matchedContacts.get(i));
						}
					} else {
						// With no phone hits, the shown list becomes the name-match list itself;
						// later iterations then compare each name match against that same list, so
						// the result is just the name matches.
						contacts = matchedContacts;
					}
				}
			}
			// contacts still holds the list if it was taken over above, so dropping this reference
			// does not empty the display.
			matchedContacts = null;
		} else if (s.toString().matches("^[A-Za-z]+$")) {// 输入英文
			// Typing "ZS" searches for "zs".
			contacts = filterByPinyin(s.toString().toLowerCase());
			sortContacts(contacts);
		} else {
			// Mixed input such as "a1" or letters with spaces ends up here.
			contacts = filterByName(s.toString());
			sortContacts(contacts);
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("lsl", "合并联系人的onDestroy");
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when some view still has focus; otherwise the window flag is
		// left unchanged too.
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			getWindow().addFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}

		if (null != listView) {
			listView = null;

		}
		// Because contacts and allContacts can be the same object, clearing either one can empty
		// both.
		if (null != contacts) {
			contacts.clear();
			contacts = null;
		}
		if (null != allContacts) {
			allContacts.clear();
			allContacts = null;
		}

		if (null != matchedContacts) {
			matchedContacts.clear();
			matchedContacts = null;
		}
		adapter = null;
		selectedContact = null;
		currentContact = null;
		alphabeticBar = null;
		positionText = null;
		if(null!=searchEdit){
		searchEdit.setBackgroundDrawable(null);
		searchEdit = null;
		}

		cancelView = null;
		contactStore = null;
		// Swaps in the null_view layout after every view field has been nulled.
		this.setContentView(R.layout.null_view);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the filtered list shown, not allContacts.
		selectedContact = contacts.get(position);
		// Picking the same contact shows a toast and stays on this screen, with nothing merged.
		if (currentContact.getId() == selectedContact.getId()) {
			Toast.makeText(this, "联系人自身不能合并，请选择其他联系人", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		ArrayList<PhoneEntry> selectedPhones = selectedContact.getPhoneNumbers();
		ArrayList<LabeledValue> selectedLabeledValues = selectedContact
				.getLabeledValues();
		ArrayList<Address> selectedAddresses = selectedContact.getCallLogs();
		String selectedNote = selectedContact.getNotes();
		String selectedpinyin = selectedContact.getPinyin();
		String selectedOrganization = selectedContact.getOrganization();
		String selectedNickname = selectedContact.getNickname();
		String selectedNumber = selectedContact.getNumber();
		byte selectedPhoto[] = selectedContact.getPhoto();

		ArrayList<PhoneEntry> currentPhones = currentContact.getPhoneNumbers();
		ArrayList<LabeledValue> currentLabeledValues = currentContact
				.getLabeledValues();
		ArrayList<Address> currentAddresses = currentContact.getCallLogs();
		String currentNote = currentContact.getNotes();
		String currentpinyin = currentContact.getPinyin();
		String currentOrganization = currentContact.getOrganization();
		String currentNickname = currentContact.getNickname();
		String currentNumber = currentContact.getNumber();
		byte currentPhoto[] = currentContact.getPhoto();
		// The current contact's phones, labeled values and call logs are appended to the tapped
		// contact's lists, so both sets end up on the tapped contact.
		if (currentPhones != null) {
			selectedPhones.addAll(currentPhones);
		}
		if (currentLabeledValues != null) {
			selectedLabeledValues.addAll(currentLabeledValues);
		}
		if (currentAddresses != null) {
			selectedAddresses.addAll(currentAddresses);
		}

		// Single fields are filled from the current contact only where the tapped contact's are
		// empty: a note of "" with current note "x" becomes "x", while "a" stays "a". The photo is
		// copied only when the tapped contact's is null.
		if (TextUtils.isEmpty(selectedNote)) {
			selectedContact.setNotes(currentNote);
		}
		if (TextUtils.isEmpty(selectedpinyin)) {
			selectedContact.setPinyin(currentpinyin);
		}
		if (TextUtils.isEmpty(selectedOrganization)) {
			selectedContact.setOrganization(currentOrganization);
		}
		if (TextUtils.isEmpty(selectedNickname)) {
			selectedContact.setNickname(currentNickname);
		}
		if (TextUtils.isEmpty(selectedNumber)) {
			selectedContact.setNumber(currentNumber);
		}
		if (selectedPhoto == null) {
			selectedContact.setPhoto(currentPhoto);
		}
		selectedContact.setPhoneNumbers(selectedPhones);
		selectedContact.setLabeledValues(selectedLabeledValues);
		selectedContact.setCallLogs(selectedAddresses);
		Intent intent = new Intent(this.getApplicationContext(),
				ModifyActivity.class);
		intent.putExtra("contact", selectedContact);
		intent.putExtra("position", position);
		System.out.println("merge .......contatcId = "
				+ selectedContact.getId());
		// passId is sent only for a positive id, so a current contact with id 0 or below is not
		// passed on.
		if (currentContact.getId() > 0) {
			intent.putExtra("passId", currentContact.getId());
			System.out.println("Merge         " + currentContact.getId());
		}
		startActivity(intent);
		this.finish();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.merge_tv_cancel:
			this.finish();
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.debug(this.tag, this.tag + "onPause()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Touches outside the window do not close this screen.
		this.setFinishOnTouchOutside(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the foreground ends the screen, so returning to it needs a new launch.
		this.finish();
	}

}
