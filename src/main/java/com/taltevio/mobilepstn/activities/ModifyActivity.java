/*
 * Edits one stored contact in a form and writes it back. onCreate reads the contact and the
 * "passId" and "position" extras from the launching intent, builds one row per phone, mail and
 * address, and shows only the optional fields that have values. Each row edits a model object kept
 * in the phones, mails or addresses list. save() dedupes phones, copies the form into the contact,
 * deletes the ids collected in the static removedIds set, updates the store and posts the result
 * to the application's handlers. The merge button instead hands the edited contact to
 * MergeActivity. removedIds and positionSet are static, so their contents carry across editor
 * instances along a merge chain.
 */
package com.taltevio.mobilepstn.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.model.Address;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.model.LabeledValue;
import com.taltevio.mobilepstn.model.PhoneEntry;
import com.taltevio.mobilepstn.utils.CircleBitmapHelper;
import com.taltevio.mobilepstn.utils.ClickGuard;
import com.taltevio.mobilepstn.utils.InitialLetterHelper;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.mobilepstn.utils.MiscUtils;
import com.taltevio.mobilepstn.utils.PinyinConverter;
import com.taltevio.padmobilepstn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人编辑界面
 */
public class ModifyActivity extends Activity implements View.OnClickListener {

    //自定义Handler
    Handler handler = new ModifyHandler( this );

    /**
     * Registered for ACTION_CLOSE_SYSTEM_DIALOGS in onCreate and unregistered in onDestroy, so the
     * two calls must stay paired or the receiver leaks or the unregister throws.
     */
    private BroadcastReceiver closeDialogReceiver = new CloseSystemDialogsReceiver( this );

    /**
     * Static, so it outlives this activity instance. It holds the "passId" of each contact merged
     * away along a merge chain, all deleted on save. It is cleared on save and cancel, and when an
     * edit starts afresh.
     */
    private static Set<Integer> removedIds = new HashSet<Integer>( );
    /**
     * Holds the edited contact's id plus the passId, if any, for the current chain. save() puts
     * this same set object into the message map it posts, and save() does not clear it. Cancel and
     * a fresh edit in onCreate do clear it.
     */
    public static Set<Integer> positionSet = new HashSet<Integer>( );

    private final int defaultMode = 1;
    /**
     * The three header buttons are also passed to ClickGuard so that a quick second tap on the
     * same one is ignored.
     */
    private TextView cancelButton, mergeButton, saveButton;
    ImageView headPhoto;
    TextView titleView;
    private Button addFieldButton;
    RelativeLayout addFieldLayout;
    /**
     * The four optional inputs map to contact fields that do not follow their names: english to
     * setNumber, nickName to setPinyin, company to setOrganization and website to setNickname.
     * onCreate, save and the merge branch all use this same mapping, so change them together.
     */
    EditText chineseNameInput, englishNameInput, noteInput, nickNameInput, companyInput, websiteInput;
    ImageButton addPhoneButton, addMailButton, addAddressButton;

    LinearLayout phoneContainer, mailContainer, addressContainer, noteContainer, extraContainer,
            nickNameLayout, companyLayout, websiteLayout;
    private MyApplication app;

    /**
     * Each list holds the model objects behind the rows on screen, in the order the rows were
     * added. A row's listeners write into its object in place, so save reads the current edits
     * straight from these lists.
     */
    ArrayList<PhoneEntry> phones;
    ArrayList<LabeledValue> mails;
    ArrayList<Address> addresses;

    EntryStore contactDatabase;
    ContactInfo contact;
    AlertDialog newFieldDialog;
    View newFieldView;
    TextView englishLabel, nickNameLabel, companyLabel, websiteLabel;

    /**
     * Fixed folder on external storage for captured head photos. takePhoto creates it on first
     * use.
     */
    private static final File headImageDir = new File(Environment.getExternalStorageDirectory() + "/PADMobilePSTN/HeadImage");
    private File photoFile;
    private CircleBitmapHelper imageScaler;
    Bitmap sourceBitmap, scaledBitmap;
    ByteArrayOutputStream photoStream;
    PinyinConverter pinyinConverter;
    InitialLetterHelper initialLetterHelper;
    Context context;
    /**
     * Decides whether the head-photo menu offers the delete entry as its first item.
     */
    boolean hasPhoto;//是否拥有头像

    /**
     * Overwritten in onCreate from the "position" extra, which gives -2 when the extra is absent.
     */
    int position = -1;
    int passId;
    /**
     * Each count starts at -1 and is raised once per added row, so after the first addPhone
     * phoneCount is 0, the position of that row in phones.
     */
    int phoneCount = -1, mailCount = -1, addressCount = -1;
    /**
     * filledFieldCount is raised once for each optional field that onCreate finds filled, so it
     * ranges from 0 to 4.
     */
    int pendingIndex = -1, spareIndex = -1, filledFieldCount = 0;
    /**
     * Row caps. Each add method refuses once its slot count passes the limit: with phoneSlots at
     * 20 a twenty-first phone is refused with a toast, and mails and addresses stop at 10.
     */
    int phoneSlots = 0, mailSlots = 0, addressSlots = 0;

    //设置对话框宽度
    public static void setDialogSize(AlertDialog dialog) {
        // Gives any dialog a fixed width of 428 pixels while its height follows its content. It is
        // static, so it can be used without an instance.
        Window dialogWindow = dialog.getWindow( );
        WindowManager.LayoutParams lp = dialogWindow.getAttributes( );
        lp.width = 428;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes( lp );
    }

    /**
     * Read from the "skipModifyFragment" extra in onCreate and reset to null once a save
     * completes.
     */
    private String skipFragment = null;

    //保存联系人
    private void save() {

        // A repeated tap on save returns at once, so one tap yields one update and one posted
        // message.
        if (ClickGuard.isRepeatViewClick( saveButton )) {
            return;
        }

        //可用空间不足时不能操作联系人
        if (HoldCall_activity.getSystemFreeSpace( ) < HoldCall_activity.minFreeSpaceMb) {
            // When free space is below the threshold the edit is dropped: nothing is written, and
            // removedIds and positionSet keep their contents.
            hideKeyboard( );
            ModifyActivity.this.finish( );
            Toast.makeText( context, "内存不足，不能操作联系人", Toast.LENGTH_SHORT ).show( );
        }

        else {
            //去除重复的电话号码
            Set<String> set = new HashSet<String>( );
            // Keeps the first entry for each number and preserves order. For example, numbers 123,
            // 456, 123 leave two rows. Because a HashSet accepts null once, only the first row
            // with a null number survives.
            ArrayList<PhoneEntry> phoneList = new ArrayList<PhoneEntry>( );
            for (int i = 0; i < phones.size( ); i++) {
                if (set.add( phones.get( i ).getNumber( ) )) {
                    phoneList.add( phones.get( i ) );
                }
            }

            //统计一下phoneList里的空号码的个数,若全是空号码,则提示输入电话号码
            int emptyCount = 0;
            // Counting empties against the deduped list also catches the case of no rows at all: 0
            // empties equals size 0, so the user is asked for a number.
            for (int i = 0; i < phoneList.size( ); i++) {
                if (TextUtils.isEmpty( phoneList.get( i ).getNumber( ) )) {
                    emptyCount++;
                }
            }
            if (emptyCount == phoneList.size( )) {
                Toast.makeText( getApplicationContext( ), "请输入电话号码", Toast.LENGTH_SHORT ).show( );
                return;
            }

            // If either converter is still null, the init thread has not set them yet, and save
            // sets them here itself rather than drop the tap.
            if (pinyinConverter == null || initialLetterHelper == null) {
                // run() executes on the calling thread, so both converters are set before the
                // lines below use them, unlike the start() in onCreate.
                new ModifyInitThread( this ).run( );
            }
            hideKeyboard( );

            // The group initial and the pinyin source are both taken from the Chinese name, so
            // contacts sort and index by that name.
            String initial = initialLetterHelper.getInitial( chineseNameInput.getText( ).toString( ) );
            String chineseName = chineseNameInput.getText( ).toString( );
            String source = pinyinConverter.toPinyin( chineseName );

            contact.setSource( source );
            contact.setGroup( initial );
            contact.setName( chineseName );
            contact.setNumber( englishNameInput.getText( ).toString( ) );
            // Phones go in deduplicated, while mails and addresses are stored as the rows hold
            // them.
            contact.setPhoneNumbers( phoneList );
            contact.setLabeledValues( mails );
            contact.setCallLogs( addresses );
            contact.setNotes( noteInput.getText( ).toString( ) );
            contact.setPinyin( nickNameInput.getText( ).toString( ) );
            contact.setOrganization( companyInput.getText( ).toString( ) );
            contact.setNickname( websiteInput.getText( ).toString( ) );
            // Either the bytes loaded in onCreate or the bytes built in onActivityResult from the
            // latest photo.
            contact.setPhoto( photoBytes );

            //删除被合并掉的联系人
            for (Integer id : removedIds) {
                // Skips the contact being edited. An editor opened with passId equal to the
                // contact's own id has that id in removedIds: editing contact 7 with passId 7
                // gives {7}, and nothing is deleted.
                if (id != contact.getId( )) {
                    contactDatabase.deleteEntry( id );
                    System.out.println( "要被删除的联系人的   id = " + id );
                }
            }
            // Cleared before the update so a later editor does not delete the same ids again.
            removedIds.clear( );

            // The deletes happen first, then the merged contact is written under its own id.
            contactDatabase.updateEntry( contact );
            MainActivity.refreshValue = 3;
            startActivity( new Intent( context, MainActivity.class ) );

            //what = 1 代表编辑联系人
            final Handler timerHandler = app.timerHandler;
            // what = 1, arg1 = contact id, and obj is a map holding the contact and a reference to
            // the static positionSet rather than a copy. It is delivered 300 ms later, by which
            // time this activity has finished.
            Message message = Message.obtain( );
            message.what = 1;
            message.arg1 = contact.getId( );
            Map<String, Object> map = new HashMap<String, Object>( );
            map.put( "contact", contact );
            map.put( "positionSet", positionSet );
            System.out.println( "Modify.....contactId= " + contact.getId( ) );
            message.obj = map;
            timerHandler.sendMessageDelayed( message, 300 );

            System.out.println( "dfp    " + MyApplication.ringing );
            skipFragment = null;
            // Both handlers get an empty message 0 after the store is updated.
            app.callHandler.sendEmptyMessage( 0 );
            app.lookupHandler.sendEmptyMessage( 0 );
            ModifyActivity.this.finish( );
        }
    }

    /**
     * Does nothing when no view has focus. Otherwise it hides the soft keyboard and sets
     * FLAG_ALT_FOCUSABLE_IM on the window so it stays hidden.
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
        //隐藏键盘
        if (getCurrentFocus( ) != null) {
            imm.hideSoftInputFromWindow( getCurrentFocus( ).getApplicationWindowToken( ),
                    InputMethodManager.HIDE_NOT_ALWAYS );
            getWindow( ).addFlags( WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );
        }

    }

    //拍照文件名
    String photoFileName = "";

    //头像byte[]字节
    byte[] photoBytes = null;
    /**
     * Path of the last captured or picked image, as set in onActivityResult.
     */
    String photoPath = "";
    /**
     * onRestart finishes the activity when this is true, and onDestroy resets it to false.
     */
    boolean finishOnRestart = false;

    /**
     * Names the capture file after the current time in milliseconds, for example
     * 1700000000000.jpg, and asks the camera to write into it through EXTRA_OUTPUT. Request code
     * 1001 is matched in onActivityResult, which reads photoFile back.
     */
    protected final void takePhoto() {
        if (!headImageDir.exists( )) {
            headImageDir.mkdirs( );
        }
        photoFileName = System.currentTimeMillis( ) + ".jpg";
        photoFile = new File(headImageDir, photoFileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, 1001);
    }

    /**
     * Adds a blank address row. The view goes into addressContainer and the new Address goes into
     * addresses in the same step, so row order and list order match. The refusal branch adds
     * neither and leaves the counters unchanged.
     */
    public void addAddress() {
        if (addressSlots > 9) {
            Toast.makeText(context, "最多保存10个地址", Toast.LENGTH_SHORT).show();
        } else {
            addressSlots++;
            View container = View.inflate(this, R.layout.address, null);
            ImageView del = (ImageView) container.findViewById(R.id.deleteAddress);
            EditText street = (EditText) container.findViewById(R.id.inputStreet);
            EditText city = (EditText) container.findViewById(R.id.inputCity);
            EditText state = (EditText) container.findViewById(R.id.inputState);
            EditText code = (EditText) container.findViewById(R.id.inputPost);
            Spinner spinner = (Spinner) container.findViewById(R.id.spinner_address);
            final Address addr = new Address();
            addressCount++;
            addressContainer.addView(container);
            addresses.add(addr);
            del.setOnClickListener(new AddressRemoveListener(this, container, addr));

            // Spinner positions 0 to 3 are home, work, other and custom. The listener gets the
            // adapter and the Address so it can store the chosen type.
            ArrayAdapter<String> types = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            types.add("家庭");
            types.add("单位");
            types.add("其他");
            types.add("自定义");
            spinner.setAdapter(types);
            spinner.setOnItemSelectedListener(new AddressSpinnerListener(this, types, addr, spinner));

            // Each watcher writes one text field into the same Address object as the user types.
            street.addTextChangedListener(new AddressStreetWatcher(this, addr));
            city.addTextChangedListener(new AddressCityWatcher(this, addr));
            state.addTextChangedListener(new AddressRegionWatcher(this, addr));
            code.addTextChangedListener(new AddressPostcodeWatcher(this, addr));
        }
    }

    /**
     * Overload taking a View, so it can serve as a click handler.
     */
    public void addAddress(View v) {
        addAddress();
    }

    /**
     * Rebuilds a row for an address that already exists. The fields are filled before the watchers
     * are attached, so setting the initial text does not go through them.
     */
    public void addAddress(final Address addr) {
        if (addressSlots > 9) {
            Toast.makeText(context, "最多保存10个地址", Toast.LENGTH_SHORT).show();
        } else {
            addressSlots++;
            View container = View.inflate(this, R.layout.address, null);
            ImageView del = (ImageView) container.findViewById(R.id.deleteAddress);
            EditText street = (EditText) container.findViewById(R.id.inputStreet);
            street.setText(addr.getStreet());
            EditText city = (EditText) container.findViewById(R.id.inputCity);
            city.setText(addr.getCity());
            EditText state = (EditText) container.findViewById(R.id.inputState);
            state.setText(addr.getRegion());
            EditText code = (EditText) container.findViewById(R.id.inputPost);
            code.setText(addr.getPostcode());
            Spinner spinner = (Spinner) container.findViewById(R.id.spinner_address);
            addressCount++;
            addressContainer.addView(container);
            addresses.add(addr);
            del.setOnClickListener(new RemoveAddressRowClickListener(this, container, addr));

            final ArrayAdapter<String> types = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            types.add("家庭");
            types.add("单位");
            types.add("其他");
            types.add("自定义");
            // Type 4 is custom. Its label is inserted just before the custom entry and selected.
            // For example, label "Lake house" gives home, work, other, Lake house, custom, with
            // position 3 selected.
            if (4 == addr.getType()) {
                types.remove("自定义");
                types.add(addr.getLabel());
                types.add("自定义");
                spinner.setAdapter(types);
                spinner.setSelection(3);
            } else {
                spinner.setAdapter(types);
                // Types 1 to 3 map to positions 0 to 2. This branch expects the stored type to be
                // in that range, or setSelection gets an index outside the list.
                spinner.setSelection(addr.getType() - 1);
            }

            // These listener and watcher classes differ from the ones used for blank rows, so a
            // change to how edits are stored must be made in both sets.
            spinner.setOnItemSelectedListener(new ExistingAddressSpinnerListener(this, types, addr, spinner));

            street.addTextChangedListener(new ExistingAddressStreetWatcher(this, addr));

            city.addTextChangedListener(new ExistingAddressCityWatcher(this, addr));

            state.addTextChangedListener(new ExistingAddressRegionWatcher(this, addr));

            code.addTextChangedListener(new ExistingAddressPostcodeWatcher(this, addr));

        }
    }

    /**
     * Adds a blank mail row with a new LabeledValue. The view and the list entry are appended
     * together, the same way as for addresses.
     */
    public void addMail() {
        if (mailSlots > 9) {
            Toast.makeText(context, "最多保存10个邮箱", Toast.LENGTH_SHORT).show();
        } else {
            mailSlots++;
            View container = View.inflate(this, R.layout.mail, null);
            ImageView del = (ImageView) container.findViewById(R.id.deleteMail);
            Spinner spinner = (Spinner) container.findViewById(R.id.spinner_mail);
            EditText input = (EditText) container.findViewById(R.id.inputMail);
            final LabeledValue mail = new LabeledValue();
            mailCount++;
            mailContainer.addView(container);
            mails.add(mail);
            del.setOnClickListener(new ModifyRemoveListener(this, container, mail));

            // Mail types at positions 0 to 4: home, work, other, mobile and custom.
            final ArrayAdapter<String> types = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            types.add("家用");
            types.add("单位");
            types.add("其他");
            types.add("手机");
            types.add("自定义");
            spinner.setAdapter(types);
            spinner.setOnItemSelectedListener(new ContactSpinnerListener(this, types, mail, spinner));

            input.addTextChangedListener(new ModifyEntryWatcher(this, mail));

        }
    }

    public void addMail(View v) {
        addMail();
    }

    /**
     * Rebuilds a row for an existing mail and shows its stored text before the watcher is
     * attached.
     */
    public void addMail(final LabeledValue mail) {
        if (mailSlots > 9) {
            Toast.makeText(context, "最多保存10个邮箱", Toast.LENGTH_SHORT).show();
        } else {
            mailSlots++;
            View container = View.inflate(this, R.layout.mail, null);
            ImageView del = (ImageView) container.findViewById(R.id.deleteMail);
            Spinner spinner = (Spinner) container.findViewById(R.id.spinner_mail);
            EditText input = (EditText) container.findViewById(R.id.inputMail);
            input.setText(mail.getNumber());
            mailCount++;
            mailContainer.addView(container);
            mails.add(mail);
            del.setOnClickListener(new RemoveRowClickListener(this, container, mail));

            final ArrayAdapter<String> types = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            types.add("家用");
            types.add("单位");
            types.add("其他");
            types.add("手机");
            types.add("自定义");

            // Type 5 is custom. The label is inserted before the custom entry and selected at
            // position 4. Other types 1 to 4 select type minus one.
            if (5 == mail.getType()) {
                types.remove("自定义");
                types.add(mail.getLabel());
                types.add("自定义");
                spinner.setAdapter(types);
                spinner.setSelection(4);
            } else {
                spinner.setAdapter(types);
                spinner.setSelection(mail.getType() - 1);
            }

            spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, types, mail, spinner));

            input.addTextChangedListener(new EntryTextWatcher(this, mail));

        }
    }

    /**
     * Adds a blank phone row, up to 20. The row view and its PhoneEntry are appended together.
     */
    public void addPhone() {
        if (phoneSlots > 19) {
            Toast.makeText(context, "最多保存20个电话", Toast.LENGTH_SHORT).show();
        } else {
            phoneSlots++;
            View container = View.inflate(this, R.layout.phone, null);
            ImageView del = (ImageView) container.findViewById(R.id.deletePhone);
            Spinner spinner = (Spinner) container.findViewById(R.id.spinner_phone);
            EditText input = (EditText) container.findViewById(R.id.inputNumber);
            final PhoneEntry phone = new PhoneEntry();
            phoneCount++;
            phoneContainer.addView(container);
            phones.add(phone);
            del.setOnClickListener(new PhoneRemoveListener(this, container, phone));

            // Phone types at positions 0 to 7: home, mobile, work, work fax, home fax, other, car
            // and custom.
            final ArrayAdapter<String> types = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            types.add("住宅");
            types.add("手机");
            types.add("单位");
            types.add("单位传真");
            types.add("住宅传真");
            types.add("其他电话");
            types.add("车载电话");
            types.add("自定义");
            spinner.setAdapter(types);
            spinner.setOnItemSelectedListener(new PhoneSpinnerListener(this, types, phone, spinner));

            input.addTextChangedListener(new PhoneNumberWatcher(this, phone));

        }
    }

    public void addPhone(View v) {
        addPhone();
    }

    /**
     * Rebuilds a row for an existing phone. onCreate calls it only for deduplicated numbers that
     * are not null.
     */
    public void addPhone(final PhoneEntry phone) {
        if (phoneSlots > 19) {
            Toast.makeText(context, "最多保存20个电话", Toast.LENGTH_SHORT).show();
        } else {
            phoneSlots++;
            View container = View.inflate(this, R.layout.phone, null);
            ImageView del = (ImageView) container.findViewById(R.id.deletePhone);
            Spinner spinner = (Spinner) container.findViewById(R.id.spinner_phone);
            EditText input = (EditText) container.findViewById(R.id.inputNumber);

            input.setText(phone.getNumber());

            phoneCount++;
            phoneContainer.addView(container);
            phones.add(phone);
            del.setOnClickListener(new RemoveEntryRowClickListener(this, container, phone));

            final ArrayAdapter<String> types = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            types.add("住宅");
            types.add("手机");
            types.add("单位");
            types.add("单位传真");
            types.add("住宅传真");
            types.add("其他电话");
            types.add("车载电话");
            types.add("自定义");

            // Type 8 is custom. The label is inserted before the custom entry and selected at
            // position 7. Types 1 to 7 select type minus one.
            if (8 == phone.getType()) {
                types.remove("自定义");
                types.add(phone.getLabel());
                types.add("自定义");
                spinner.setAdapter(types);
                spinner.setSelection(7);
            } else {
                spinner.setAdapter(types);
                spinner.setSelection(phone.getType() - 1);
            }

            spinner.setOnItemSelectedListener(new ExistingPhoneSpinnerListener(this, types, phone, spinner));

            input.addTextChangedListener(new ExistingPhoneNumberWatcher(this, phone));

        }
    }

    /**
     * Opens the gallery. The result arrives under request code 1002.
     */
    protected final void pickPhoto() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 1002);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed results are ignored, so the current photo and photoBytes stay as
        // they were.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1001: {
                    // Without a capture file there is nothing to read, so the result is dropped.
                    if (photoFile == null) {
                        break;
                    }
                    photoPath = photoFile.getAbsolutePath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 4 decodes at a quarter of the width and height, about a
                    // sixteenth of the pixels, which keeps large camera images small in memory.
                    options.inSampleSize = 0x4;
                    sourceBitmap = BitmapFactory.decodeFile(photoPath, options);

                    if (sourceBitmap != null) {
                        // The photo is also inserted into the media store, and a scan broadcast
                        // announces the capture file so it shows up among the device's images.
                        MediaStore.Images.Media.insertImage(this.getContentResolver(), sourceBitmap, "", "");
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(photoFile);
                        intent.setData(uri);
                        context.sendBroadcast(intent);
                        scaledBitmap = MiscUtils.scaleBitmap(sourceBitmap);
                        // The view shows the circle made from the scaled bitmap, while photoBytes
                        // below are encoded from the scaled bitmap itself.
                        headPhoto.setImageBitmap(imageScaler.toCircle(this.scaledBitmap));
                        hasPhoto = true;

                        photoStream = new ByteArrayOutputStream();
                        // JPEG at quality 100 (0x64). These bytes are what save() and the merge
                        // branch store in the contact.
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 0x64, photoStream);
                        photoBytes = photoStream.toByteArray();

                        try {
                            photoStream.flush();
                            photoStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    break;
                }
                case 1002: {

                    String selectedPath = "";
                    // Resolves the picked content URI to a file path through the DATA column. If
                    // the query returns no cursor, the path stays empty and the block below is
                    // skipped.
                    Uri photoUri = data.getData();
                    Cursor cursor = ModifyActivity.this.managedQuery(photoUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        selectedPath = cursor.getString(columnIndex);
                    }
                    photoPath = selectedPath;

                    if (!TextUtils.isEmpty(photoPath)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 0x4;
                        // Same decode, scale and encode steps as for a captured photo, but without
                        // the media store insert.
                        sourceBitmap = BitmapFactory.decodeFile(photoPath, options);

                        if (sourceBitmap != null) {
                            scaledBitmap = MiscUtils.scaleBitmap(sourceBitmap);
                            headPhoto.setImageBitmap(imageScaler.toCircle(this.scaledBitmap));
                            hasPhoto = true;

                            photoStream = new ByteArrayOutputStream();
                            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 0x64, photoStream);
                            photoBytes = photoStream.toByteArray();

                            try {
                                photoStream.flush();
                                photoStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_contact_cancel:
                hideKeyboard();
                // The keyboard is hidden even when the tap counts as a repeat and returns.
                if (ClickGuard.isRepeatViewClick(cancelButton)) {
                    return;
                }
                // Cancel drops the whole merge chain, so ids collected so far are never deleted.
                removedIds.clear();
                positionSet.clear();
                this.finish();
                break;
            case R.id.add_contact_merge:
                // Copies the current rows and optional fields into the contact without
                // deduplicating phones, then passes it to MergeActivity and finishes. removedIds
                // is left untouched, so an editor started from the merge can continue the chain.
                if (!ClickGuard.isRepeatViewClick(mergeButton)) {
                    contact.setPhoneNumbers(phones);
                    contact.setLabeledValues(mails);
                    contact.setCallLogs(addresses);
                    contact.setNotes(noteInput.getText().toString());
                    contact.setPhoto(photoBytes);
                    contact.setNumber(englishNameInput.getText().toString());
                    contact.setPinyin(nickNameInput.getText().toString());
                    contact.setOrganization(companyInput.getText().toString());
                    contact.setNickname(websiteInput.getText().toString());
                    Intent intent = new Intent(this.getApplicationContext(), MergeActivity.class);
                    intent.putExtra("contact", contact);
                    System.out.println("MOdify中的合并按钮           " + contact.getId());
                    startActivity(intent);
                    this.finish();
                }
                break;

            case R.id.add_contact_save:
                save();
                break;
            case R.id.headPhoto:

                Context mContext = new ContextThemeWrapper(context, android.R.style.Theme_Light);
                String[] items = null;
                // The item list depends on hasPhoto: with a photo, delete comes first and take and
                // pick shift down by one. The same list position therefore names a different
                // action in the two cases.
                if (hasPhoto) {
                    items = new String[]{getString(R.string.delete_photo), getString(R.string.take_photo), getString(R.string.pick_photo)};
                } else {
                    items = new String[]{getString(R.string.take_photo), getString(R.string.pick_photo)};
                }

                ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, items);
                AlertDialog.Builder adbuilder = new AlertDialog.Builder(mContext);
                adbuilder.setTitle(R.string.attachToContact);

                // No item starts checked (-1). The choice is handled by PhotoMenuClickListener.
                adbuilder.setSingleChoiceItems(mAdapter, -1, new PhotoMenuClickListener(this));

                adbuilder.setNegativeButton("返回", new DismissDialogClickListener(this));
                AlertDialog photoDialog = adbuilder.create();
                photoDialog.show();
                break;
            case R.id.addField:
                // The window attributes are set after show(), which puts the dialog at the bottom
                // left, offset 360 by 80, with a width of 300.
                newFieldDialog.show();
                Window dialogwindow = newFieldDialog.getWindow();
                dialogwindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialogwindow.getAttributes();
                lp.x = 360;
                lp.y = 80;
                lp.width = 300;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogwindow.setAttributes(lp);

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.add_contact);

        app = (MyApplication) this.getApplication();
        imageScaler = new CircleBitmapHelper();

        // Paired with the unregister in onDestroy.
        this.registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Starts the converter setup off the main thread. save() covers the case where the setup
        // has not finished.
        new ModifyInitThread(this).start();

        Logger.debug("lsl", "编辑联系人的onCreate");

        titleView = (TextView) this.findViewById(R.id.contact_title);
        titleView.setText("编辑联系人");

        chineseNameInput = (EditText) this.findViewById(R.id.chinese);
        englishNameInput = (EditText) this.findViewById(R.id.english);
        // Hidden until onCreate finds a stored value for it.
        englishNameInput.setVisibility(View.GONE);

        addPhoneButton = (ImageButton) this.findViewById(R.id.addPhone);
        addMailButton = (ImageButton) this.findViewById(R.id.addMail);
        addAddressButton = (ImageButton) this.findViewById(R.id.addAddress);

        phoneContainer = (LinearLayout) this.findViewById(R.id.phone);
        mailContainer = (LinearLayout) this.findViewById(R.id.mail);
        addressContainer = (LinearLayout) this.findViewById(R.id.address);
        noteContainer = (LinearLayout) this.findViewById(R.id.note);

        phones = new ArrayList<PhoneEntry>();
        mails = new ArrayList<LabeledValue>();
        addresses = new ArrayList<Address>();
        addFieldButton = (Button) findViewById(R.id.addField);
        addFieldLayout = (RelativeLayout) findViewById(R.id.rl_addField);

        headPhoto = (ImageView) findViewById(R.id.headPhoto);
        headPhoto.setOnClickListener(this);

        context = this;
        cancelButton = (TextView) this.findViewById(R.id.add_contact_cancel);
        saveButton = (TextView) this.findViewById(R.id.add_contact_save);
        mergeButton = (TextView) this.findViewById(R.id.add_contact_merge);
        addFieldButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        mergeButton.setOnClickListener(this);

        noteInput = (EditText) this.findViewById(R.id.inputNote);
        nickNameInput = (EditText) this.findViewById(R.id.inputNickName);
        companyInput = (EditText) this.findViewById(R.id.inputCompany);
        websiteInput = (EditText) this.findViewById(R.id.inputWebSite);

        // 这三个默认是隐藏的
        nickNameLayout = (LinearLayout) this.findViewById(R.id.nickName);
        nickNameLayout.setVisibility(View.GONE);

        companyLayout = (LinearLayout) this.findViewById(R.id.company);
        companyLayout.setVisibility(View.GONE);

        websiteLayout = (LinearLayout) this.findViewById(R.id.webSite);
        websiteLayout.setVisibility(View.GONE);

        contactDatabase = EntryStore.getInstance(this);

        // Built once here and shown from the addField click. Each label in it reveals one optional
        // field through its own listener.
        AlertDialog.Builder newFieldBuilder = new AlertDialog.Builder(this);
        newFieldView = View.inflate(this.getApplicationContext(), R.layout.dialog_newfield, null);
        englishLabel = (TextView) newFieldView.findViewById(R.id.tv_english);
        nickNameLabel = (TextView) newFieldView.findViewById(R.id.tv_nick);
        companyLabel = (TextView) newFieldView.findViewById(R.id.tv_company);
        websiteLabel = (TextView) newFieldView.findViewById(R.id.tv_site);
        newFieldDialog = newFieldBuilder.create();
        newFieldDialog.setView(newFieldView, 0, 0, 0, 0);

        englishLabel.setOnClickListener(new ShowFirstPanelClickListener(this));
        nickNameLabel.setOnClickListener(new ShowSecondPanelClickListener(this));
        companyLabel.setOnClickListener(new ShowThirdPanelClickListener(this));
        websiteLabel.setOnClickListener(new ShowFourthPanelClickListener(this));

        Intent intent = getIntent();

        // The "contact" extra is required: the lines below read from it without a null check.
        contact = (ContactInfo) intent.getSerializableExtra("contact");
        skipFragment = intent.getStringExtra("skipModifyFragment");
        // -2 marks an absent "position" extra.
        position = intent.getIntExtra("position", -2);

        // -1 marks an absent "passId" extra.
        passId = intent.getIntExtra("passId", -1);

        System.out.println("id       " + passId);

        // An edit that starts afresh (passId is the edited contact's own id, or none when a new
        // contact was merged) drops the ids left by an edit closed without save or cancel; an editor
        // opened by MergeActivity from another editor goes on with its chain.
        if (passId == contact.getId() || passId == -1) {
            removedIds.clear();
            positionSet.clear();
        }
        // Chain example: contact 7 opened with passId 3 keeps any earlier ids, because 3 is
        // neither 7 nor -1. It then adds 3 to both sets, so positionSet holds {3, 7} and saving
        // deletes contact 3.
        if (passId != -1) {
            removedIds.add(passId);
            positionSet.add(passId);
        }
        positionSet.add(contact.getId());

        chineseNameInput.setText(contact.getName());

        // 设置头像(byte[]头像)
        photoBytes = contact.getPhoto();
        if (photoBytes != null && photoBytes.length > 0) {
            System.out.println("设置编辑联系人界面头像");
            hasPhoto = true;
            headPhoto.setImageBitmap(imageScaler.toCircle(photoBytes));
        }

        noteInput.setText(contact.getNotes());

        // Each filled optional field shows its input, raises filledFieldCount and hides its label
        // in the add-field dialog, so the dialog offers only empty fields.
        if (!TextUtils.isEmpty(contact.getNumber())) {
            englishNameInput.setVisibility(View.VISIBLE);
            filledFieldCount++;
            englishNameInput.setText(contact.getNumber());
            englishLabel.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(contact.getPinyin())) {
            nickNameLayout.setVisibility(View.VISIBLE);
            filledFieldCount++;
            nickNameInput.setText(contact.getPinyin());
            nickNameLabel.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(contact.getOrganization())) {
            companyLayout.setVisibility(View.VISIBLE);
            filledFieldCount++;
            companyInput.setText(contact.getOrganization());
            companyLabel.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(contact.getNickname())) {
            websiteLayout.setVisibility(View.VISIBLE);
            filledFieldCount++;
            websiteInput.setText(contact.getNickname());
            websiteLabel.setVisibility(View.GONE);
        }

        // When all four optional fields are filled, nothing is left to add, so the add-field
        // button is hidden.
        if (!TextUtils.isEmpty(contact.getNumber()) && !TextUtils.isEmpty(contact.getPinyin())
                && !TextUtils.isEmpty(contact.getOrganization()) && !TextUtils.isEmpty(contact.getNickname())) {
            addFieldButton.setVisibility(View.GONE);
        }

        List<PhoneEntry> tempPhoneList = contact.getPhoneNumbers();
        List<LabeledValue> tempLabeledList = contact.getLabeledValues();
        List<Address> tempAddressList = contact.getCallLogs();

        // Duplicate numbers are removed before rows are built, so the row limit counts distinct
        // numbers. Entries with a null number get no row.
        if (tempPhoneList != null) {
            Set<String> set = new HashSet<String>();
            ArrayList<PhoneEntry> uniquePhones = new ArrayList<PhoneEntry>();
            for (int i = 0; i < tempPhoneList.size(); i++) {
                if (set.add(tempPhoneList.get(i).getNumber())) {
                    uniquePhones.add(tempPhoneList.get(i));
                }
            }
            for (int i = 0; i < uniquePhones.size(); i++) {
                if (uniquePhones.get(i).getNumber() != null) {
                    addPhone(uniquePhones.get(i));
                }
            }
        }

        if (tempLabeledList != null) {
            for (int i = 0; i < tempLabeledList.size(); i++) {
                // Mails with null text get no row and so are not kept by save().
                if (null != tempLabeledList.get(i).getNumber()) {
                    addMail(tempLabeledList.get(i));
                }
            }
        }

        if (tempAddressList != null) {
            for (int i = 0; i < tempAddressList.size(); i++) {
                // An address gets a row only when at least one of its four parts is not null.
                if (null != tempAddressList.get(i).getStreet() || null != tempAddressList.get(i).getCity() || null != tempAddressList.get(i).getRegion() || null != tempAddressList.get(i).getPostcode()) {
                    addAddress(tempAddressList.get(i));
                }
            }
        }

        //光标移到姓名末尾
        CharSequence text = this.chineseNameInput.getText();
        // Places the cursor at the end of the name so typing continues after the loaded text.
        if (text instanceof Spannable) {
            Selection.setSelection((Spannable) text, text.length());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the views, dialogs, store, converters and photo data by dropping references and
        // clearing backgrounds.
        hideKeyboard();

        titleView = null;

        cancelButton = null;
        mergeButton = null;
        saveButton = null;

        if (addFieldButton != null) {
            addFieldButton.setBackgroundDrawable(null);
            addFieldButton = null;
        }
        if (addFieldLayout != null) {
            addFieldLayout.setBackgroundDrawable(null);
            addFieldLayout = null;
        }

        if (chineseNameInput != null) {
            chineseNameInput.setBackgroundDrawable(null);
            chineseNameInput = null;
        }
        if (englishNameInput != null) {
            englishNameInput.setBackgroundDrawable(null);
            englishNameInput = null;
        }
        if (noteInput != null) {
            noteInput.setBackgroundDrawable(null);
            noteInput = null;
        }
        if (nickNameInput != null) {
            nickNameInput.setBackgroundDrawable(null);
            nickNameInput = null;
        }
        if (companyInput != null) {
            companyInput.setBackgroundDrawable(null);
            companyInput = null;
        }
        if (websiteInput != null) {
            websiteInput.setBackgroundDrawable(null);
            websiteInput = null;
        }

        if (addPhoneButton != null) {
            addPhoneButton.setBackgroundDrawable(null);
            addPhoneButton = null;
        }
        if (addMailButton != null) {
            addMailButton.setBackgroundDrawable(null);
            addMailButton = null;
        }
        if (addAddressButton != null) {
            addAddressButton.setBackgroundDrawable(null);
            addAddressButton = null;
        }

        phoneContainer = null;
        mailContainer = null;
        addressContainer = null;
        noteContainer = null;
        extraContainer = null;

        nickNameLayout = null;
        companyLayout = null;
        websiteLayout = null;

        contactDatabase = null;

        contact = null;

        newFieldDialog = null;
        companyLabel = null;
        englishLabel = null;
        nickNameLabel = null;
        websiteLabel = null;

        newFieldView = null;

        imageScaler = null;

        if (headPhoto != null) {
            headPhoto.setBackgroundDrawable(null);
            headPhoto = null;
        }

        context = null;
        photoFile = null;
        photoStream = null;
        photoBytes = null;
        pinyinConverter = null;
        initialLetterHelper = null;

        // Both bitmaps are recycled here, after the head view's reference has been cleared.
        MiscUtils.recycleBitmap(sourceBitmap);
        MiscUtils.recycleBitmap(scaledBitmap);

        unregisterReceiver(closeDialogReceiver);

        finishOnRestart = false;
        // Swaps in an empty layout so the window no longer holds this form.
        setContentView(R.layout.null_view);
        Logger.debug("lsl", "编辑联系人的onDestroy");
    }

    @Override
    protected void onRestart() {
        // The check comes before super.onRestart(), so a flagged editor finishes as soon as it
        // comes back into view.
        if (finishOnRestart) {
            this.finish();
            Logger.debug("lsl", "编辑人的onRestart以及finish()执行了");
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Touches outside the window do not finish the editor, so unsaved edits are not lost by a
        // stray tap.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The editor closes itself when it stops while an incoming-call or talkback screen is
        // flagged as shown. In that case neither save nor cancel runs, so the static sets keep
        // their contents.
        if (IncomingCall_activity.callScreenActive || TalkbackCalled_activity.isOnScreen) {
            finish();
        }
    }
}
