/*
 * Shows a searchable, alphabetically indexed list of stored contacts so the user can pick one to
 * merge with the contact passed in by the launching intent. onCreate reads that contact and starts
 * a load task. Typing in the search box goes through onTextChanged, which searches by Chinese
 * name, digits, Latin letters or free text and replaces the contacts list. afterTextChanged then
 * sorts that list, rebuilds the adapter and loads the first photos. Tapping a row merges the
 * current contact's data into the chosen one and opens ModifyActivity, while the add row hands the
 * contact to NewContact_activity; both paths finish this screen.
 */
package com.taltevio.mobilepstn.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

//插入联系人的对话框
public class AddContact_Activity extends Activity implements
        TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * List currently shown by the adapter; each search replaces it with a filtered list, and with
     * an empty query it is the very same object as allContacts.
     */
    ListView contactListView;
    private EditText searchEdit;
    List<ContactInfo> contacts;
    /**
     * Full set of stored contacts; every search scans this list, never the filtered contacts list.
     */
    private List<ContactInfo> allContacts;
    /**
     * Used only during a digit search to hold name matches, and set to null once they have been
     * merged into contacts.
     */
    private List<ContactInfo> matchedContacts;
    ContactsAdapter adapter;
    EntryStore contactStore;
    private TextView cancelView;
    private String logTag = "AddContact_Activity";
    private ContactInfo selectedContact;
    /**
     * Contact received in the launching intent's "contact" extra; onItemClick merges its data into
     * the tapped contact.
     */
    private ContactInfo currentContact;
    private RelativeLayout addContactsLayout;
    QuickAlphabeticBar alphabeticBar;
    private TextView positionText;

    /**
     * Read from the "isOpenProgram" extra, defaulting to true when it is absent, and forwarded
     * unchanged to NewContact_activity.
     */
    private boolean openedFromProgram;

    Handler handler = new ContactAvatarHandler(this);

    /**
     * Returns each contact that has at least one phone number containing text as a substring, in
     * allContacts order. The inner break adds a contact once even when several numbers match: for
     * "138", a contact holding "13800" and "91380" appears once. Contacts without a phone list are
     * skipped.
     */
    private List<ContactInfo> searchByPhone(String text)
    {
        ArrayList<ContactInfo> matchedContacts = new ArrayList<ContactInfo>();
        for (int i = 0; i < allContacts.size(); i++)
        {
            ContactInfo contact = allContacts.get(i);
            ArrayList<PhoneEntry> phones = contact.getPhoneNumbers();
            if (phones == null)
                continue;
            for (int j = 0; j < phones.size(); j++)
            {
                PhoneEntry phone = phones.get(j);
                if (phone.getNumber() != null && phone.getNumber().contains(text))
                {
                    matchedContacts.add(contact);
                    break;
                }
            }
        }
        return matchedContacts;
    }

    //排序

    void sortContacts(List<ContactInfo> contacts)
    {
        Collections.sort(contacts, new ContactNameComparator(this));
    }


    /**
     * Substring match of text against each contact's getSource() value; onTextChanged lowercases
     * the query first, so "ZS" is searched as "zs". A null value never matches.
     */
    private List<ContactInfo> searchByLetters(String text)
    {
        ArrayList<ContactInfo> matchedContacts = new ArrayList<ContactInfo>();
        for (int i = 0; i < allContacts.size(); i++)
        {
            ContactInfo contact = allContacts.get(i);
            String firstLetters = contact.getSource();
            if (firstLetters != null && firstLetters.contains(text))
            {
                matchedContacts.add(contact);
            }
        }
        return matchedContacts;
    }

    /**
     * Both fields end up pointing to one list object, so sorting contacts in place also reorders
     * allContacts.
     */
    public void loadContacts()
    {
        contacts = contactStore.getAllEntries();
        allContacts = contacts;
    }

    /**
     * Loads photo bytes from the store for at most the first 20 entries, then refreshes the
     * adapter: with 35 contacts only indices 0 to 19 get a photo here, and with 12 contacts all 12
     * do.
     */
    public void loadPhotos(List<ContactInfo> contacts, ContactsAdapter adapter)
    {
        if (contacts.size() > 20)
        {
            for (int i = 0; i < 20; i++)
            {
                byte[] data = contactStore.getEntryData(contacts.get(i).getId());//第一次 首先加载20个照片
                contacts.get(i).setPhoto(data);

            }
        } else
        {
            for (int i = 0; i < contacts.size(); i++)
            {
                byte[] data = contactStore.getEntryData(contacts.get(i).getId());
                contacts.get(i).setPhoto(data);

            }

        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Runs after onTextChanged has replaced contacts with the search result, so every query type
     * is sorted here, including Chinese-name searches that onTextChanged leaves unsorted. A new
     * adapter is built on each change, and the first row is focused only when there is at least
     * one result.
     */
    @Override
    public void afterTextChanged(Editable arg0)
    {
        sortContacts(contacts);
        adapter = new ContactsAdapter(getApplicationContext(), contacts);//新建 adapter
        contactListView.setAdapter(adapter);
        if (contacts != null && contacts.size() > 0)
        {
            loadPhotos(contacts, adapter);
            adapter.setFocusedPosition(0);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count,
                                  int after)
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.tv_cancel:
            finish();
            hideKeyboard();
            break;

        // Passes the intent's contact and the openedFromProgram flag on to NewContact_activity and
        // finishes, so going back does not return to this list.
        case R.id.rl_add_contacts:                      //将指定联系人加入当前选择人
            Intent i = getIntent();
            ContactInfo tmpContact = (ContactInfo) i
                    .getSerializableExtra("contact");
            Intent newIntent = new Intent(getApplicationContext(),
                    NewContact_activity.class);
            newIntent.putExtra("contact", tmpContact);
            newIntent.putExtra("isOpenProgram", openedFromProgram);
            startActivity(newIntent);
            finish();
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dial_add_activity);

        contactStore = EntryStore.getInstance(getApplicationContext());

        searchEdit = (EditText) findViewById(R.id.dial_add_et_search);


        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);


        contactListView = (ListView) findViewById(R.id.addContact_acbuwa_list);
        alphabeticBar = (QuickAlphabeticBar) this
                .findViewById(R.id.addContact_fast_scroller);
        positionText = (TextView) this
                .findViewById(R.id.addContact_fast_position);
        alphabeticBar.setOverlayText(positionText);


        addContactsLayout = (RelativeLayout) findViewById(R.id.rl_add_contacts);
        addContactsLayout.setOnClickListener(this);


        Intent intent = this.getIntent();
        currentContact = (ContactInfo) intent.getSerializableExtra("contact");

        openedFromProgram = intent.getBooleanExtra("isOpenProgram", true);

        searchEdit.addTextChangedListener(this); //开启输入搜索功能

        // Lists start empty, so the text callbacks and onDestroy have non-null lists to work on
        // before any contacts are loaded.
        contacts = new ArrayList<ContactInfo>();//实例化联系人列表
        matchedContacts = new ArrayList<ContactInfo>();
        allContacts = new ArrayList<ContactInfo>();

        ContactLoadTask loadTask = new ContactLoadTask(this);
        loadTask.execute();

        contactListView.setOnItemClickListener(this);

        searchEdit.addTextChangedListener(this);
        contactListView.setOnScrollListener(new AddContactScrollListener(this));

    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Logger.debug(logTag, logTag + "onDestroy()");
        hideKeyboard();

        // contacts and allContacts may be the same list object, so the first clear() can already
        // empty the second.
        contactListView = null;
        if (contacts != null)
        {
            contacts.clear();
            contacts = null;
        }
        if (allContacts != null)
        {
            allContacts.clear();
            allContacts = null;
        }
        if (matchedContacts != null)
        {
            matchedContacts.clear();
            matchedContacts = null;
        }

        adapter = null;
        selectedContact = null;
        currentContact = null;
        alphabeticBar = null;
        positionText = null;
        if (searchEdit != null)
        {
            searchEdit.setBackgroundDrawable(null);
            searchEdit = null;
        }

        cancelView = null;
        contactStore = null;
        if (addContactsLayout != null)
        {
            addContactsLayout.setBackgroundDrawable(null);
            addContactsLayout = null;
        }

        setContentView(R.layout.null_view);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // position indexes the current filtered and sorted contacts list, which is the list the
        // adapter was last built from.
        selectedContact = contacts.get(position);
        // Tapping the same contact shows a toast and stays on this screen, with nothing merged.
        if (currentContact.getId() == selectedContact.getId())
        {
            Toast.makeText(this, "联系人自身不能合并，请选择其他联系人", Toast.LENGTH_SHORT).show();
            return;
        }
        //点击联系人后，将当前联系人，和，从通讯录添加过来的联系的属性合并

        ArrayList<PhoneEntry> selectedPhoneNumbers = selectedContact
                .getPhoneNumbers();
        ArrayList<LabeledValue> selectedLabeledValues = selectedContact
                .getLabeledValues();
        ArrayList<Address> selectedAddresses = selectedContact.getCallLogs();
        String selectedNoteString = selectedContact.getNotes();
        String selectedPinyinString = selectedContact.getPinyin();
        String selectedOrganizationString = selectedContact.getOrganization();
        String selectedNicknameString = selectedContact.getNickname();
        String selectedNumberString = selectedContact.getNumber();
        byte[] selectedPhoto = selectedContact.getPhoto();


        ArrayList<PhoneEntry> currentPhoneNumbers = currentContact
                .getPhoneNumbers();
        ArrayList<LabeledValue> currentLabeledValues = currentContact
                .getLabeledValues();
        ArrayList<Address> currentAddresses = currentContact.getCallLogs();
        String currentNoteString = currentContact.getNotes();
        String currentPinyinString = currentContact.getPinyin();
        String currentOrganizationString = currentContact.getOrganization();
        String currentNicknameString = currentContact.getNickname();
        String currentNumberString = currentContact.getNumber();
        byte[] currentPhoto = currentContact.getPhoto();


        // Lists are combined by appending the current contact's entries after the selected
        // contact's own, with no removal of duplicates: phone numbers [A] and [A, B] give [A, A,
        // B].
        if (currentPhoneNumbers != null)
        {
            selectedPhoneNumbers.addAll(currentPhoneNumbers);
        }
        if (currentLabeledValues != null)
        {
            selectedLabeledValues.addAll(currentLabeledValues);
        }
        if (currentAddresses != null)
        {
            selectedAddresses.addAll(currentAddresses);
        }
        // Single-value fields keep the selected contact's value and fall back to the current
        // contact's only when it is null or empty: a selected nickname "" with a current nickname
        // "X" becomes "X".
        if (TextUtils.isEmpty(selectedNoteString))
        {
            selectedContact.setNotes(currentNoteString);
        }
        if (TextUtils.isEmpty(selectedPinyinString))
        {
            selectedContact.setPinyin(currentPinyinString);
        }
        if (TextUtils.isEmpty(selectedOrganizationString))
        {
            selectedContact.setOrganization(currentOrganizationString);
        }
        if (TextUtils.isEmpty(selectedNicknameString))
        {
            selectedContact.setNickname(currentNicknameString);
        }
        if (TextUtils.isEmpty(selectedNumberString))
        {
            selectedContact.setNumber(currentNumberString);
        }
        // The photo is taken from the current contact only when the selected one has none at all;
        // an empty array still counts as present.
        if (selectedPhoto == null)
        {
            selectedContact.setPhoto(currentPhoto);
        }
        selectedContact.setPhoneNumbers(selectedPhoneNumbers);
        selectedContact.setLabeledValues(selectedLabeledValues);
        selectedContact.setCallLogs(selectedAddresses);


        // ModifyActivity receives the merged contact with its list position and id, and this
        // screen then closes.
        Intent intent = new Intent(getApplicationContext(),
                ModifyActivity.class);
        intent.putExtra("contact", selectedContact);
        intent.putExtra("position", position);
        intent.putExtra("passId", selectedContact.getId());
        System.out.println("AddContactActivity .......contatcId = " + selectedContact.getId());
        startActivity(intent);
        finish();


    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Logger.debug(logTag, logTag + "onPause()");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Touches outside the window do not close it, so the user leaves through the cancel view
        // or by picking a contact.
        this.setFinishOnTouchOutside(false);

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Finishing on every stop means this screen is not kept once another activity or the home
        // screen covers it.
        finish();

    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view. After hiding, FLAG_ALT_FOCUSABLE_IM is added to the window flags.
     */
    private void hideKeyboard()
    {
        if (AddContact_Activity.this.getCurrentFocus() != null)
        {
            ((InputMethodManager) AddContact_Activity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(getCurrentFocus()
                            .getApplicationWindowToken(), InputMethodManager.
                            HIDE_NOT_ALWAYS);
            AddContact_Activity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    //根据文字变化，检索到联系人

    private List<ContactInfo> searchByName(String text)
    {
        // Plain substring match on the name, in allContacts order; used for Chinese input, for
        // free-form text, and as the second pass of a digit search, where names containing digits
        // can match.
        ArrayList<ContactInfo> matchedContacts = new ArrayList<ContactInfo>();
        for (int i = 0; i < allContacts.size(); i++)
        {
            ContactInfo contact = allContacts.get(i);
            String name = contact.getName();
            if (name != null && name.contains(text))
            {
                matchedContacts.add(contact);

            }

        }
        return matchedContacts;
    }

    /**
     * Chooses the search by the shape of the whole query: empty shows everything, only CJK
     * ideographs searches names, only digits searches phone numbers and then names, only Latin
     * letters searches getSource() values, and mixed input such as "a1b" falls back to a name
     * search.
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count)
    {
        //input null
        if (TextUtils.isEmpty(text.toString()))
        {
            contacts = allContacts;
            Logger.info("lsl", "删除搜索框中所有字符后的 clist.size =" + contacts.size());
        }
        //input Chinese
        else if (text.toString().matches("[\\u4E00-\\u9FA5]+"))
        {
            long m1 = System.currentTimeMillis();
            Logger.info("lsl", "查询前时间=" + m1);
            this.contacts = searchByName(text.toString());
            long m2 = System.currentTimeMillis();
            Logger.info("lsl", "查询后时间=" + m2);
            Logger.info("lsl", "时间差=" + (m2 - m1));
            Logger.info("lsl", "根据姓名查找联系人 的  clist.size =" + contacts.size());
        }
        //input Number
        else if (text.toString().matches("^[0-9]*$"))
        {
            contacts = searchByPhone(text.toString());
            sortContacts(contacts);
            Logger.info("lsl", "根据号码查找联系人 的  clist.size =" + contacts.size());
            matchedContacts = searchByName(text.toString());
            if (matchedContacts != null && matchedContacts.size() > 0)
            //如果根据名字进行的模糊查找有数据
            {
                for (int i = 0; i < matchedContacts.size(); i++)
                {
                    boolean isequals = false;
                    if (contacts != null && contacts.size() > 0)//如果根据号码进行的模糊查找有数据
                    {
                        for (int j = 0; j < contacts.size(); j++)
                        {
                            if (contacts.get(j).getId() == matchedContacts.get(i).getId())
                            {
                                isequals = true;
                            }
                        }
                        if (isequals != true)
                        {
                            contacts.add(matchedContacts.get(i));
                        }
                    } else
                    {
                        // With no phone matches, the name-match list itself becomes contacts.
                        // Later iterations then find each entry already present by id.
                        contacts = matchedContacts;
                    }
                }
            }
            // contacts keeps its own reference to the results, so clearing this field does not
            // empty the shown list.
            matchedContacts = null;
        }
        //input english
        else if (text.toString().matches("^[A-Za-z]+$"))
        {
            this.contacts = searchByLetters(text.toString().toLowerCase());
            sortContacts(contacts);
        }
        //input String
        else
        {
            this.contacts = searchByName(text.toString());
            sortContacts(contacts);
        }

    }

}
