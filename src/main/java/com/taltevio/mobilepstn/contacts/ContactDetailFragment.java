/*
 * Shows one contact's details in a pane. A show message to the handler registered in onCreateView
 * calls showContact, which sets the photo and name and then, for each kind of value with a
 * non-empty entry, calls addDetailSection to append a titled section of rows to itemContainer.
 * Phone rows dial through DialClickListener using the fragment's contact and the static photo, the
 * edit area opens ModifyActivity, and the delete icon opens a confirmation dialog. showContact
 * only appends, so the handler clears itemContainer before each call; onDestroy nulls the views so
 * that later messages are dropped.
 */
package com.taltevio.mobilepstn.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.mobilepstn.activities.ModifyActivity;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.model.Address;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.model.LabeledValue;
import com.taltevio.mobilepstn.model.PhoneEntry;
import com.taltevio.mobilepstn.utils.CircleBitmapHelper;
import com.taltevio.mobilepstn.utils.ClickGuard;
import com.taltevio.mobilepstn.utils.MiscUtils;
import com.taltevio.padmobilepstn.R;

import java.util.ArrayList;
import java.util.List;

public final class ContactDetailFragment extends TwoPaneFragment implements View.OnClickListener,View.OnTouchListener{
    /**
     * The contact on display. The handler assigns it only after showContact returns, so it stays
     * null until the first show message. The edit, delete and dial actions all read it.
     */
    ContactInfo contact;
    /**
     * Holds one inflated section per value kind. ContactDetailHandler treats a null value here as
     * a destroyed fragment and drops its messages.
     */
    LinearLayout itemContainer;
    private TextView nameText;
    /**
     * Scratch list handed to addDetailSection. showContact replaces it with a new list before each
     * section, so a section never sees another section's values.
     */
    private List<Object> currentValues;
    private EntryStore contactStore;
    /**
     * Application object. onCreateView registers this fragment's handler on it, and
     * DialClickListener posts dial requests through its messageHandler.
     */
    MyApplication app;
    private LinearLayout editContainer ;
    Context context;
    RelativeLayout header;
    private View rootView;
    /**
     * Static, so it holds the photo bytes of the contact shown last, across instances.
     * DialClickListener reads it when dialing and onDestroy() clears it.
     */
    static byte[] photo ;
    private CircleBitmapHelper bitmapDecoder;
    private TextView editText;
    /**
     * Rebuilt on every delete click and read by CancelDialogListener. It stays null until the
     * first delete click, which is why onStop checks it before dismissing.
     */
    Dialog deleteDialog;
    /**
     * Taken from arg1 of a show message and sent to ModifyActivity as "position"; it stays -1 if
     * no show message has arrived.
     */
    int selectedIndex = -1;
    private ImageView edit_contact;
    private ImageView photo_imageView;
    private ImageView delete_imageView;

    /**
     * Inflates a section titled name and adds one row per element of options, with each row's text
     * built by the branch whose title equals name. The title decides how elements are cast, so
     * options must hold PhoneEntry for "手机", LabeledValue for "电子邮件", Address for "地址" and String
     * for the rest, or the cast throws ClassCastException. A title that matches no branch still
     * adds rows, but leaves their text unset.
     */
    private void addDetailSection(String name, List<Object> options) {

        View sectionView = View.inflate(context,R.layout.contact_detail_item, null);
        TextView myTextView = (TextView)sectionView.findViewById(R.id.type);
        myTextView.setText(name);
        LinearLayout myAdd_item = (LinearLayout)sectionView.findViewById(R.id.add_item);
        for (int i = 0; i < options.size(); i++) {
            View item = View.inflate(context,R.layout.type_item, null);
            TextView showMessage = (TextView)item.findViewById(R.id.showMessage);
            // Phone rows make the dial area visible and bind it to a DialClickListener carrying
            // this row's number.
            if("手机".equals(name)){
                String num = ((PhoneEntry) options.get(i)).getNumber();
                RelativeLayout r = (RelativeLayout)item.findViewById(R.id.relative_dial);
                r.setVisibility(View.VISIBLE);
                ImageView img = (ImageView) item.findViewById(R.id.im_call);
                img.setVisibility(View.VISIBLE);
                r.setOnClickListener(new DialClickListener(this,num));
                String TypeName = null;
                // Codes 1 to 7 pick a fixed prefix, and 8 uses the entry's own label. Any other
                // code leaves TypeName null, which string concatenation prints as "null" before
                // the number.
                switch (((PhoneEntry) options.get(i)).getType()) {
                    case 1:
                        TypeName = "住宅-";
                        break;
                    case 2:
                        TypeName = "手机-";
                        break;
                    case 3:
                        TypeName = "单位-";
                        break;
                    case 4:
                        TypeName = "单位传真-";
                        break;
                    case 5:
                        TypeName = "住宅传真-";
                        break;
                    case 6:
                        TypeName = "其他电话-";
                        break;
                    case 7:
                        TypeName = "车载电话-";
                        break;
                    case 8:
                        TypeName = ((PhoneEntry)options.get(i)).getLabel()+"-";
                        break;
                }
                // With a null number the row keeps the text the layout gives it.
                if(((PhoneEntry) options.get(i)).getNumber()!=null){
                    showMessage.setText(TypeName+((PhoneEntry) options.get(i)).getNumber());
                }
            }
            if ("电子邮件".equals(name)) {
                String TypeName = null;
                // This uses the same scheme, with codes 1 to 4 fixed and 5 using the entry's
                // label; getNumber() supplies the value shown after the prefix.
                switch (((LabeledValue) options.get(i)).getType()) {
                    case 1:
                        TypeName = "家用-";
                        break;
                    case 2:
                        TypeName = "单位-";
                        break;
                    case 3:
                        TypeName = "其他-";
                        break;
                    case 4:
                        TypeName = "手机-";
                        break;
                    case 5:
                        TypeName = ((LabeledValue)options.get(i)).getLabel()+"-";
                        break;
                }
                if(((LabeledValue) options.get(i)).getNumber()!=null){
                    showMessage.setText(TypeName+((LabeledValue) options.get(i)).getNumber());
                }
            }
            if ("地址".equals(name)) {
                String TypeName = null;
                switch (((Address) options.get(i)).getType()) {
                    case 1:
                        TypeName = "家庭";
                        break;
                    case 2:
                        TypeName = "单位";
                        break;
                    case 3:
                        TypeName = "其他";
                        break;
                    case 4:
                        TypeName = ((Address) options.get(i)).getLabel();
                        break;
                }

                // Non-null parts are joined with trailing spaces, and the postcode gets its own
                // prefix. For example, type 1, region "X", city "Y", no street and postcode "123"
                // give "家庭-X Y   邮政编码-123".
                StringBuffer temp = new StringBuffer();
                if (((Address) options.get(i)).getRegion() != null)
                    temp.append(((Address) options.get(i)).getRegion() + " ");
                if (((Address) options.get(i)).getCity() != null)
                    temp.append(((Address) options.get(i)).getCity() + " ");
                if (((Address) options.get(i)).getStreet() != null)
                    temp.append(((Address) options.get(i)).getStreet() + " ");
                if (((Address) options.get(i)).getPostcode() != null)
                    temp.append("  邮政编码-" + ((Address) options
                            .get(i)).getPostcode());
                // An address whose four parts are all null gets no row text.
                if (temp.length() > 0)
                    showMessage.setText(TypeName + "-" + temp);
            }
            if ("备注".equals(name)) {
                String note = (String) options.get(i);
                if(note != null){
                    showMessage.setText(note);
                }
            }
            if ("英文名".equals(name)) {
                showMessage.setText((String)options.get(i));
            }
            if ("昵称".equals(name)) {
                String nick = (String) options.get(i);
                if(nick != null){
                    showMessage.setText(nick);
                }
            }
            if ("公司".equals(name)) {
                String company = (String) options.get(i);
                if(company != null){
                    showMessage.setText(company);
                }
            }
            if ("网站".equals(name)) {
                String website = (String) options.get(i);
                if(website != null){
                    showMessage.setText(website);
                }
            }
            myAdd_item.addView(item);
        }

        // The section goes after any already in itemContainer, so on-screen order follows the
        // order of calls in showContact.
        itemContainer.addView(sectionView);

    }
    /**
     * Deletes the shown contact from the EntryStore singleton by its id. contact must already be
     * set by a show message, or reading its id throws NullPointerException. This method neither
     * clears the views nor sends any message.
     */
    public void deleteContact() {
        contactStore = EntryStore.getInstance(getActivity());
        contactStore.deleteEntry(contact.getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view to its
        // container.
        rootView = inflater.inflate(R.layout.contacts_detail_activity, null);
        // The root gets the touch listener too, but onTouch acts only on the edit area and returns
        // false for any other view.
        rootView.setOnTouchListener(this);
        // Kept for inflation in addDetailSection and for building the delete dialog, and nulled in
        // onDestroy.
        context = getActivity();
        bitmapDecoder = new CircleBitmapHelper();
        header = (RelativeLayout) rootView.findViewById(R.id.contacts_detail_header);
        editContainer = (LinearLayout) rootView.findViewById(R.id.contacts_edit_contacts);
        nameText = (TextView) rootView.findViewById(R.id.contacts_detail_tv_name);
        itemContainer = (LinearLayout) rootView.findViewById(R.id.add_view);
        edit_contact = (ImageView)rootView.findViewById(R.id.contacts_iv_editcontact);
        photo_imageView = (ImageView)rootView.findViewById(R.id.contacts_iv_photo);
        delete_imageView = (ImageView)rootView.findViewById(R.id.contacts_iv_delete);
        editText = (TextView)rootView.findViewById(R.id.contacts_tv_editContact);
        delete_imageView.setOnClickListener(this);
        editContainer.setOnClickListener(this);
        editContainer.setOnTouchListener(this);
        currentValues = new ArrayList<Object>();
        app = (MyApplication) context.getApplicationContext();
        // Routes messages posted to app.statusHandler to this instance. A later onCreateView
        // overwrites the assignment, so only the most recently created view receives them.
        app.statusHandler = new ContactDetailHandler(this);
        return rootView;
    }

    /**
     * Appends sections without removing old ones, so the caller must clear itemContainer first;
     * ContactDetailHandler does this before calling. Sections come in a fixed order: phones,
     * emails, addresses, then the single-string values. Each kind appears only if at least one
     * entry has a non-empty value.
     */
    public void showContact(ContactInfo contact) {
        // Stores the bytes in the static field that DialClickListener later sends. The local
        // Bitmap below shadows the field's name, so the field is reached through the class name.
        photo = contact.getPhoto();
        Bitmap photo = null;
        // The default picture is decoded on every call and used when the contact's photo bytes are
        // null or empty.
        photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.contacts_big_photo);
        if (ContactDetailFragment.photo != null && ContactDetailFragment.photo.length > 0) {
            photo_imageView.setImageBitmap( bitmapDecoder.toCircle(ContactDetailFragment.photo));
        }
        else{
            photo_imageView.setImageBitmap(photo);
        }
        String name = contact.getName();
        // With an empty name, the first phone number is shown instead, without checking whether
        // that number is itself empty. With no phones, the name stays as given.
        if (TextUtils.isEmpty(name) && contact.getPhoneNumbers().size() != 0)
            name = ((PhoneEntry) contact.getPhoneNumbers().get(0)).getNumber();
        int len = name == null ? 0 : name.length();
        if (len > 0) {
            nameText.setText(name);
        }else {
            nameText.setText(name);
        }
        if (contact.getPhoneNumbers().size() > 0) {
            currentValues = new ArrayList();
            for (int i = 0; i < contact.getPhoneNumbers().size(); i++) {
                // Entries with an empty number are skipped, and the section is added only when
                // something is left. A contact whose phone numbers are all empty therefore gets no
                // phone section.
                if (TextUtils.isEmpty(((PhoneEntry) contact.getPhoneNumbers()
                        .get(i)).getNumber())) {
                    continue;
                }
                currentValues.add(contact.getPhoneNumbers().get(i));
            }
            if (currentValues.size() > 0) {
                addDetailSection("手机", currentValues);
            }
        }

        if (contact.getLabeledValues().size() > 0) {
            currentValues = new ArrayList();
            for (int i = 0; i < contact.getLabeledValues().size(); i++) {
                if (TextUtils.isEmpty(((LabeledValue) contact
                        .getLabeledValues().get(i)).getNumber())) {
                    continue;
                }
                currentValues.add(contact.getLabeledValues().get(i));
            }
            if (currentValues.size() > 0) {
                addDetailSection("电子邮件", currentValues);
            }
        }


        // Elements of getCallLogs() are cast to Address and shown under "地址".
        if (contact.getCallLogs().size() > 0) {
            currentValues = new ArrayList();
            for (int i = 0; i < contact.getCallLogs().size(); i++) {
                // 地址各项全为空时不显示
                if ((TextUtils.isEmpty(((Address) contact.getCallLogs().get(i))
                        .getStreet()) && (TextUtils.isEmpty(((Address) contact
                        .getCallLogs().get(i)).getCity()))
                        && (TextUtils
                        .isEmpty(((Address) contact.getCallLogs()
                                .get(i)).getRegion())) && (TextUtils
                        .isEmpty(((Address) contact.getCallLogs()
                                .get(i)).getPostcode())))) {
                    continue;
                }
                currentValues.add(contact.getCallLogs().get(i));
            }
            if (currentValues.size() > 0) {
                addDetailSection("地址", currentValues);
            }
        }
        // The remaining kinds are single strings, each shown as a one-row section when non-empty:
        // getNotes() under "备注", getNumber() under "英文名", getPinyin() under "昵称",
        // getOrganization() under "公司" and getNickname() under "网站".
        if (!TextUtils.isEmpty(contact.getNotes())) {
            currentValues = new ArrayList();
            for (int i = 0; i <= 0; i++) {
                currentValues.add(contact.getNotes());
            }
            if (currentValues.size() > 0) {
                addDetailSection("备注", currentValues);
            }
        }
        if (!TextUtils.isEmpty(contact.getNumber())) {
            currentValues = new ArrayList();
            for (int i = 0; i <= 0; i++) {
                currentValues.add(contact.getNumber());
            }
            if (currentValues.size() > 0) {
                addDetailSection("英文名", currentValues);
            }
        }
        if (!TextUtils.isEmpty(contact.getPinyin())) {
            currentValues = new ArrayList();
            for (int i = 0; i <= 0; i++) {
                currentValues.add(contact.getPinyin());
            }
            if (currentValues.size() > 0) {
                addDetailSection("昵称", currentValues);
            }
        }
        if (!TextUtils.isEmpty(contact.getOrganization())) {
            currentValues = new ArrayList();
            for (int i = 0; i <= 0; i++) {
                currentValues.add(contact.getOrganization());
            }
            if (currentValues.size() > 0) {
                addDetailSection("公司", currentValues);
            }
        }
        if (!TextUtils.isEmpty(contact.getNickname())) {
            currentValues = new ArrayList();
            for (int i = 0; i <= 0; i++) {
                currentValues.add(contact.getNickname());
            }
            if (currentValues.size() > 0) {
                addDetailSection("网站", currentValues);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Either case returns early when a ClickGuard check fires. Otherwise control reaches
        // MiscUtils.dismissDialog() after the switch.
        switch (v.getId()) {
            case R.id.contacts_edit_contacts:
                if(ClickGuard.isRepeatFlag(MyApplication.dialing)){
                    return;
                }
                MyApplication.ringing = true;
                System.out.println("从联系人详情   "+ MyApplication.ringing);
                MainActivity.refreshValue = 3;
                // ModifyActivity receives the contact, the index from the last show message, the
                // contact id and a tag naming this screen. contact must be non-null here, since
                // its id is read.
                Intent intent = new Intent(getActivity(), ModifyActivity.class);
                intent.putExtra("contact", contact);
                intent.putExtra("position", selectedIndex);
                intent.putExtra("passId", contact.getId());
                intent.putExtra("skipModifyFragment", "ContactDetail_fragment");
                startActivity(intent);
                break;

            case R.id.contacts_iv_delete:
                // The delete icon is guarded twice: once by the dialing flag and once by a
                // repeat-click check on the icon itself.
                if (ClickGuard.isRepeatFlag(MyApplication.dialing)) {
                    return;
                }else{
                    if(ClickGuard.isRepeatViewClick(delete_imageView)){
                        return;
                    }
                }
                // A fresh dialog is built each time and stored in deleteDialog, where
                // CancelDialogListener and onStop find it.
                deleteDialog = new Dialog(context,R.style.myDialog);
                RelativeLayout dialogLayout = (RelativeLayout)View.inflate(context,R.layout.dialog_delete,null);
                //取消
                dialogLayout.findViewById(R.id.delete_bt_cancle).setOnClickListener(new CancelDialogListener(this));

                //确定删除
                dialogLayout.findViewById(R.id.delete_bt_ok).setOnClickListener(new ContactDeleteConfirmListener(this));
                deleteDialog.setContentView(dialogLayout);
                deleteDialog.show();
                // Window attributes are changed after show(). The width of 428 is in pixels, and
                // the height wraps the inflated layout.
                Window window = deleteDialog.getWindow();
                window.setGravity(Gravity.CENTER_HORIZONTAL);
                //获取对话框当前的参数值
                WindowManager.LayoutParams params = window.getAttributes();
                params.width=428;
                params.height=ViewGroup.LayoutParams.WRAP_CONTENT;

                window.setAttributes(params);
            // The delete case has no break and falls into default, which only breaks.
            default:
                break;
        }
        // Runs after either case and for any other view id, but not when a guard has returned
        // early.
        MiscUtils.dismissDialog();
    }

    /**
     * Gives the edit area pressed feedback and keeps the main pager from swiping while a finger is
     * down. ACTION_DOWN disables swiping and sets the focused icon and red text; ACTION_UP
     * re-enables swiping and restores both; other actions change nothing. Returning false leaves
     * the event unconsumed, so the view's own handling still raises onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if(v.getId()==R.id.contacts_edit_contacts){
            if (event.getAction()== MotionEvent.ACTION_UP){
                MainActivity.viewPager.setSwipeEnabled(true);
                edit_contact.setBackgroundResource(R.drawable.edit_contacts_normal);
                editText.setTextColor(Color.parseColor("#464648"));
            }
            if (event.getAction()== MotionEvent.ACTION_DOWN){
                MainActivity.viewPager.setSwipeEnabled(false);
                edit_contact.setBackgroundResource(R.drawable.edit_contacts_focused);
                editText.setTextColor(Color.parseColor("#FF0000"));
            }
            if (event.getAction()== MotionEvent.ACTION_DOWN){
                MainActivity.viewPager.setSwipeEnabled(false);
            }
        }
        return false;
    }
    //删除对话框仍在显示时将其关闭
    @Override
    public void onStop() {
        super.onStop();
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }
    /**
     * Drops view and data references. Setting itemContainer to null makes ContactDetailHandler
     * ignore later show and clear messages. Because photo is static, clearing it also empties the
     * bytes that any other instance or DialClickListener would read.
     */
    @Override
    public void onDestroy() {
        nameText = null;
        contact = null;
        itemContainer =  null;
        if (null != currentValues) {
            currentValues.clear();
            currentValues = null;
        }
        contactStore = null;
        app = null;
        editContainer = null;
        context = null;
        header = null;
        rootView = null;
        photo = null;
        bitmapDecoder = null;
        editText = null;
        if (delete_imageView != null) {
            delete_imageView.setBackgroundDrawable(null);
            delete_imageView = null;
        }
        if (photo_imageView != null) {
            photo_imageView.setBackgroundDrawable(null);
            photo_imageView = null;
        }
        if (edit_contact != null) {
            edit_contact.setBackgroundDrawable(null);
            edit_contact = null;
        }
        super.onDestroy();

    }
}
