/*
 * Builds and saves a new contact from an editable form. onCreate binds the views, starts
 * NewContactInitThread to set the pinyin and initial-letter helpers, and adds one mail row. It
 * then adds either one blank phone row or one row for each phone in the "contact" extra that has a
 * number. Each add method inflates a row, appends a fresh model object to the matching list and
 * wires listeners that write the row's input into that object. A camera or gallery photo comes
 * back through onActivityResult, where it is scaled, shown as a circle and kept as PNG bytes. Save
 * writes the form into currentContact, inserts it through EntryStore and posts it to the
 * application's timerHandler, while merge hands the unsaved contact to MergeActivity.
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

public class NewContact_activity extends Activity implements View.OnClickListener
{
	/**
	 * Folder for camera shots; launchCamera creates it when missing and names each file by the
	 * current time in milliseconds.
	 */
	private static final File headImageDir = new File(
			Environment.getExternalStorageDirectory() + "/PADMobilePSTN/HeadImage");

	private ImageButton addAddressButton;
	LinearLayout phoneContainer;
	LinearLayout mailContainer;
	LinearLayout addressContainer;
	private LinearLayout unusedLayout1;
	private LinearLayout unusedLayout2;
	private LinearLayout nickNameLayout;
	private LinearLayout companyLayout;
	private LinearLayout websiteLayout;
	/**
	 * Each list holds the model objects of its rows, in the order the rows were added. Text
	 * watchers and spinner listeners edit those objects in place, so save reads user input from
	 * these lists rather than from the views.
	 */
	ArrayList<PhoneEntry> phoneList;
	ArrayList<LabeledValue> mailList;
	ArrayList<Address> addressList;
	private EntryStore contactDatabase;
	private ContactInfo currentContact;
	private AlertDialog fieldDialog;
	private View fieldDialogView;
	ImageView photoView;
	private TextView englishTab;
	private TextView nickNameTab;
	private TextView companyTab;
	private TextView websiteTab;
	private CircleBitmapHelper bitmapHelper;
	/**
	 * Taken from the "isOpenProgram" extra, true when absent, and passed on unchanged in the
	 * message that saveContact posts.
	 */
	private boolean openedByProgram;
	private MyApplication app;
	private File photoFile;
	private String skipFragment;
	Context context;
	Bitmap originalBitmap;
	Bitmap scaledBitmap;
	boolean hasPhoto;
	ByteArrayOutputStream photoStream;
	PinyinConverter pinyinConverter;
	InitialLetterHelper initialLetterHelper;
	private TextView cancelButton;
	private TextView saveButton;
	private TextView mergeButton;
	private Button addFieldButton;
	private RelativeLayout fieldPanel;
	private EditText chineseNameInput;
	private EditText englishNameInput;
	private EditText noteInput;
	private EditText nickNameInput;
	private EditText companyInput;
	private EditText websiteInput;
	private ImageButton addPhoneButton;
	private ImageButton addMailButton;
	private String logTag = "NewContact_activity";
	/**
	 * These start at -1 and each add call raises one of them together with its total, so after the
	 * first phone row phoneIndex is 0 and phoneTotal is 1.
	 */
	int phoneIndex = -1;
	int mailIndex = -1;
	int addressIndex = -1;
	private int pendingIndex = -1;
	private int selectedMailIndex = -1;
	/**
	 * Counts the optional fields revealed from the field dialog; when it reaches 4, every tab has
	 * been used and onClick hides the panel.
	 */
	private int fieldTabCount = 0;
	private final int baseVersion = 1;
	/**
	 * Row counts checked by the add methods: a new phone row is refused once there are 20, and a
	 * new mail or address row once there are 10.
	 */
	int phoneTotal = 0;
	int mailTotal = 0;
	int addressTotal = 0;
	String photoName = "";
	/**
	 * PNG bytes of the scaled photo, set in onActivityResult and stored on the contact by save and
	 * merge; null while no photo has been chosen.
	 */
	byte[] photoBytes = null;
	String photoPath = "";
	/**
	 * Set by CloseDialogReceiver and read in onRestart, which then closes the screen.
	 */
	boolean finishOnRestart = false;
	Handler handler = new NewContactImageHandler(this);
	private BroadcastReceiver closeDialogReceiver = new CloseDialogReceiver();

	/**
	 * Gives the dialog a fixed width and a content-wrapping height by rewriting its window
	 * attributes; getWindow must not return null here.
	 */
	public static void setDialogSize(AlertDialog alertDialog)
	{

		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = 428;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

	}

	private void saveContact()
	{
		// A repeated tap on the save button is dropped, so one save runs at most once per tap
		// burst.
		if (ClickGuard.isRepeatViewClick(saveButton))
		{
			return;
		}
		// When free space is below HoldCall_activity.minFreeSpaceMb, the screen closes without
		// saving and a toast says memory is too low to change contacts.
		if (HoldCall_activity.getSystemFreeSpace() < HoldCall_activity.minFreeSpaceMb)
		{
			hideKeyboard();
			finish();
			Toast.makeText(context, "内存不足，不能操作联系人", Toast.LENGTH_SHORT).show();
			return;
		}

		// Drops repeated numbers and keeps the first row for each. For example, numbers "123", "",
		// "123", "" become "123", "".
		Set<String> noDupNumbers = new HashSet();
		ArrayList<PhoneEntry> noDupPhoneList = new ArrayList();
		int index = 0;

		while (index < phoneList.size()) {
			if (noDupNumbers.add(this.phoneList.get(index).getNumber()))
				noDupPhoneList.add(this.phoneList.get(index));
			index++;
		}

		// Counts rows with an empty or null number. If every kept row is empty, or there are no
		// rows at all (0 == 0), save stops and asks for a number. For example, "123", "" gives a
		// count of 1 against a size of 2, so save goes on.
		int phoneEmptyCount = 0;
		index = 0;
		while (index < noDupPhoneList.size()) {
			if (TextUtils.isEmpty(noDupPhoneList.get(index).getNumber()))
				phoneEmptyCount++;
			index++;
		}

		if (phoneEmptyCount == noDupPhoneList.size())
		{
			Toast.makeText(getApplicationContext(), "请输入电话号码", Toast.LENGTH_SHORT).show();
			return;
		}

		// With either helper still null, the init thread has not set them yet, and save sets them
		// here itself rather than drop the tap.
		if ((this.pinyinConverter == null) || (this.initialLetterHelper == null))
		{
			new NewContactInitThread(this).run();
		}
		hideKeyboard();

		// Both helpers are non-null from here on: either the init thread set them, or the
		// synchronous run above did.
		String source = this.pinyinConverter.toPinyin(chineseNameInput.getText().toString());
		this.currentContact.setSource(source);
		this.currentContact.setNumber(englishNameInput.getText().toString());

		String name = this.chineseNameInput.getText().toString();
		this.currentContact.setName(name);

		// The group comes from initialLetterHelper applied to the same name text that was
		// converted to pinyin just above.
		String group = this.initialLetterHelper.getInitial(name);
		this.currentContact.setGroup(group);

		// Only the deduplicated phone list is stored. Mail and address lists go in as they stand,
		// including rows left empty.
		this.currentContact.setPhoneNumbers(noDupPhoneList);
		this.currentContact.setLabeledValues(this.mailList);
		this.currentContact.setCallLogs(this.addressList);

		this.currentContact.setNotes(this.noteInput.getText().toString());

		this.currentContact.setPinyin(this.nickNameInput.getText().toString());

		this.currentContact.setOrganization(this.companyInput.getText().toString());

		this.currentContact.setNickname(this.websiteInput.getText().toString());

		this.currentContact.setPhoto(this.photoBytes);

		// The id that insertEntry returns is narrowed to int and written back onto the contact
		// before the contact is posted below.
		index =(int)this.contactDatabase.insertEntry(this.currentContact);
		this.currentContact.setId(index);

		// The static field is set before MainActivity starts, so that screen can read it when it
		// comes up.
		MainActivity.refreshValue = 3;
		startActivity(new Intent(this, MainActivity.class));

		// Posts message 1, carrying the saved contact and the openedByProgram flag in a map under
		// "contact" and "isOpenProgram", to the application's timerHandler after 300 ms.
		Handler timerHandler = this.app.timerHandler;
		Message msg = Message.obtain();
		msg.what = 1;
		Map map = new HashMap();
		map.put("contact", this.currentContact);
		map.put("isOpenProgram", Boolean.valueOf(this.openedByProgram));
		msg.obj = map;

		timerHandler.sendMessageDelayed(msg, 300L);
		this.skipFragment = null;
		// Empty message 0 is sent to the application's callHandler and lookupHandler after the
		// timer message is queued, then this screen closes.
		this.app.callHandler.sendEmptyMessage(0);
		this.app.lookupHandler.sendEmptyMessage(0);
		finish();
	}

	/**
	 * Hides the soft keyboard only when some view has focus. It also adds FLAG_ALT_FOCUSABLE_IM to
	 * the window, which reverses how the window interacts with the input method.
	 */
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
		if (getCurrentFocus() != null)
		{
			imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
	}

	protected final void launchCamera()
	{
		if (!headImageDir.exists())
		{
			headImageDir.mkdirs();
		}
		// The file is kept in photoFile so that request 1001 in onActivityResult can decode what
		// the camera wrote there.
		this.photoName = (System.currentTimeMillis() + ".jpg");
		this.photoFile = new File(headImageDir, this.photoName);
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", null);
		// The camera app is asked to write the full image to this file URI under the "output"
		// extra instead of returning a thumbnail.
		intent.putExtra("output", Uri.fromFile(this.photoFile));
		startActivityForResult(intent, 1001);
	}

	public void addAddress()
	{
		// With 10 rows already added, addressTotal is 10 and passes the > 9 test, so an 11th row
		// is refused.
		if (addressTotal > 9)
		{
			Toast.makeText(this.context, "最多保存10个地址", Toast.LENGTH_SHORT).show();
			return;
		}
		this.addressTotal += 1;
		View layout = View.inflate(this, R.layout.address, null);
		ImageView tempImageView = (ImageView)layout.findViewById(R.id.deleteAddress);
		EditText etStreet = (EditText)layout.findViewById(R.id.inputStreet);
		EditText etCity = (EditText)layout.findViewById(R.id.inputCity);
		EditText etState = (EditText)layout.findViewById(R.id.inputState);
		EditText etPost = (EditText)layout.findViewById(R.id.inputPost);
		Spinner selectType = (Spinner)layout.findViewById(R.id.spinner_address);
		Address address = new Address();
		this.addressIndex += 1;
		// The row is added to the container and its Address to addressList at the same time, so
		// the list and the rows stay in step. The remove listener receives both the row and its
		// model object.
		this.addressContainer.addView(layout);
		this.addressList.add(address);

		tempImageView.setOnClickListener(new NewContactTypeRemoveClickListener(this, layout, address));

		ArrayAdapter spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Label order is home, work, other, custom; the selection listener gets the adapter and
		// the Address so it can record the chosen type.
		spinnerAdapter.add("家庭");
		spinnerAdapter.add("单位");
		spinnerAdapter.add("其他");
		spinnerAdapter.add("自定义");

		selectType.setAdapter(spinnerAdapter);

		selectType.setOnItemSelectedListener(new NewContactTypeItemSelectedListener(this, spinnerAdapter, address, selectType));
		etStreet.addTextChangedListener(new NewContactStreetTextWatcher(this, address));
		etCity.addTextChangedListener(new NewContactCityTextWatcher(this, address));
		etState.addTextChangedListener(new NewContactRegionTextWatcher(this, address));
		etPost.addTextChangedListener(new NewContactPostcodeTextWatcher(this, address));
	}

	/**
	 * Overload with a View parameter, in the form Android uses for click handlers named in layout
	 * XML; it does the same as addAddress().
	 */
	public void addAddress(View view)
	{
		addAddress();
	}

	public void addMail()
	{
		// Same cap as addresses: the 11th mail row is refused because mailTotal is already 10.
		if (mailTotal > 9)
		{
			Toast.makeText(this.context, "最多保存10个邮箱", Toast.LENGTH_SHORT).show();
			return;
		}
		this.mailTotal += 1;
		View layout = View.inflate(this, R.layout.mail, null);
		ImageView tempImageView = (ImageView)layout.findViewById(R.id.deleteMail);
		Spinner selectType = (Spinner)layout.findViewById(R.id.spinner_mail);
		EditText etMail = (EditText)layout.findViewById(R.id.inputMail);
		LabeledValue tempMail = new LabeledValue();
		this.mailIndex += 1;
		this.mailContainer.addView(layout);
		this.mailList.add(tempMail);

		tempImageView.setOnClickListener(new NewContactRemoveViewClickListener(this, layout, tempMail));

		ArrayAdapter spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Five labels: home, work, other, mobile, custom.
		spinnerAdapter.add("家用");
		spinnerAdapter.add("单位");
		spinnerAdapter.add("其他");
		spinnerAdapter.add("手机");
		spinnerAdapter.add("自定义");
		selectType.setAdapter(spinnerAdapter);

		selectType.setOnItemSelectedListener(new NewContactItemSelectedListener(this, spinnerAdapter, tempMail, selectType));
		etMail.addTextChangedListener(new NewContactFieldTextWatcher(this, tempMail));
	}
	/**
	 * Click-handler form of addMail(), with the View ignored.
	 */
	public void addMail(View view)
	{
		addMail();
	}

	public void addPhone()
	{
		// The cap here is 20 rows: at phoneTotal 20 the test > 19 holds and the row is refused.
		if (this.phoneTotal > 19)
		{
			Toast.makeText(this.context, "最多保存20个电话", Toast.LENGTH_SHORT).show();
			return;
		}
		this.phoneTotal += 1;
		View layout = View.inflate(this, R.layout.phone, null);
		ImageView tempImageView = (ImageView)layout.findViewById(R.id.deletePhone);
		Spinner selectType = (Spinner)layout.findViewById(R.id.spinner_phone);
		EditText etNumber = (EditText)layout.findViewById(R.id.inputNumber);
		PhoneEntry tempPhone = new PhoneEntry();
		this.phoneIndex += 1;
		this.phoneContainer.addView(layout);
		this.phoneList.add(tempPhone);

		tempImageView.setOnClickListener(new NewContactDeleteRowListener(this, layout, tempPhone));

		ArrayAdapter spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Eight labels: home, mobile, work, work fax, home fax, other, car and custom;
		// addPhone(PhoneEntry) relies on this same order.
		spinnerAdapter.add("住宅");
		spinnerAdapter.add("手机");
		spinnerAdapter.add("单位");
		spinnerAdapter.add("单位传真");
		spinnerAdapter.add("住宅传真");
		spinnerAdapter.add("其他电话");
		spinnerAdapter.add("车载电话");
		spinnerAdapter.add("自定义");

		selectType.setAdapter(spinnerAdapter);

		selectType.setOnItemSelectedListener(new NewContactSpinnerSelectListener(this, spinnerAdapter, tempPhone, selectType));
		etNumber.addTextChangedListener(new NewContactInputWatcher(this, tempPhone));
	}

	/**
	 * Click-handler form of addPhone(), with the View ignored.
	 */
	public void addPhone(View view)
	{
		addPhone();
	}

	/**
	 * Adds a phone row prefilled from an existing PhoneEntry. The entry object itself goes into
	 * phoneList, so later edits in the row change that same object.
	 */
	public void addPhone(PhoneEntry phone)
	{

		if (this.phoneTotal > 19)
		{
			Toast.makeText(this.context, "最多保存20个电话", Toast.LENGTH_SHORT).show();
			return;
		}
		this.phoneTotal += 1;
		View layout = View.inflate(this, R.layout.phone, null);
		ImageView tempImageView = (ImageView)layout.findViewById(R.id.deletePhone);
		Spinner selectType = (Spinner)layout.findViewById(R.id.spinner_phone);
		EditText etNumber = (EditText)layout.findViewById(R.id.inputNumber);
		// The number is filled in before the text watcher is attached below, so filling it in is
		// not reported to that watcher.
		etNumber.setText(phone.getNumber());
		this.phoneIndex += 1;
		this.phoneContainer.addView(layout);
		this.phoneList.add(phone);

		tempImageView.setOnClickListener(new NewContactRemoveRowListener(this, layout, phone));

		ArrayAdapter spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAdapter.add("住宅");
		spinnerAdapter.add("手机");
		spinnerAdapter.add("单位");
		spinnerAdapter.add("单位传真");
		spinnerAdapter.add("住宅传真");
		spinnerAdapter.add("其他电话");
		spinnerAdapter.add("车载电话");
		spinnerAdapter.add("自定义");
		// Type 8 is a custom label: show it just before the "custom" entry
		if (8 == phone.getType())
		{
			spinnerAdapter.remove("自定义");
			spinnerAdapter.add(phone.getLabel());
			spinnerAdapter.add("自定义");
			selectType.setAdapter(spinnerAdapter);
			selectType.setSelection(7);
		}
		else
		{
			selectType.setAdapter(spinnerAdapter);
			// For other types, type t selects position t - 1; for example type 2 selects position
			// 1, the mobile label.
			selectType.setSelection(phone.getType() - 1);
		}

		selectType.setOnItemSelectedListener(new NewContactSpinnerListener(this, spinnerAdapter, phone, selectType));
		etNumber.addTextChangedListener(new NewContactTextWatcher(this, phone));
	}

	/**
	 * Opens the system picker for images in external storage, and its result returns under request
	 * code 1002.
	 */
	protected final void pickImage()
	{
		Intent intent = new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 1002);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Cancelled or failed results are ignored, so existing photo state stays as it was.
		if (resultCode == RESULT_OK)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at 1/4 of the width and height, for example 4000x3000 becomes 1000x750,
			// which keeps memory use down before scaling.
			options.inSampleSize = 4;
			switch (requestCode)
			{
			case 1001:
				// photoFile is null if launchCamera was not called in this activity instance, and
				// then the result is ignored.
				if (this.photoFile != null)
				{
					this.photoPath = this.photoFile.getAbsolutePath();
					this.originalBitmap = BitmapFactory.decodeFile(this.photoPath, options);
					if (this.originalBitmap != null)
					{
						// The camera shot is also inserted into the media store, and a scan
						// broadcast is sent for the file so the gallery lists it.
						MediaStore.Images.Media.insertImage(getContentResolver(), this.originalBitmap, "", "");
						Intent intentBc = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
						Uri uri = Uri.fromFile(this.photoFile);
						intentBc.setData(uri);
						this.context.sendBroadcast(intentBc);
						this.scaledBitmap = MiscUtils.scaleBitmap(this.originalBitmap);
						this.photoView.setImageBitmap(this.bitmapHelper.toCircle(this.scaledBitmap));
						this.hasPhoto = true;
						this.photoStream = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value of 100 has no effect on the bytes.
						// photoBytes is what save and merge store.
						this.scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, this.photoStream);
						this.photoBytes = this.photoStream.toByteArray();
						try
						{
							this.photoStream.flush();
							this.photoStream.close();
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						}
					}
				}
				break;
			case 1002:
				// The picker returns a content URI, and the query turns it into a file path
				// through the DATA column so it can be decoded as a file.
				Uri currentImageUri = data.getData();
				Cursor cursor = managedQuery(currentImageUri, new String[]
				{ MediaStore.Images.Media.DATA }, null, null, null);
				// With no cursor the path becomes empty and the case ends without touching the
				// current photo.
				if (null == cursor)
				{
					this.photoPath = "";
				}
				else
				{
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					this.photoPath = cursor.getString(column_index);
				}
				if (TextUtils.isEmpty(this.photoPath))
				{
					break;
				}

				this.originalBitmap = BitmapFactory.decodeFile(this.photoPath, options);
				// Same steps as the camera case, without the media store insert: scale, show as a
				// circle, and keep PNG bytes.
				if (this.originalBitmap != null)
				{
					this.scaledBitmap = MiscUtils.scaleBitmap(this.originalBitmap);
					this.photoView.setImageBitmap(this.bitmapHelper.toCircle(this.scaledBitmap));
					this.hasPhoto = true;
					this.photoStream = new ByteArrayOutputStream();
					this.scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, this.photoStream);
					this.photoBytes = this.photoStream.toByteArray();
					try
					{
						this.photoStream.flush();
						this.photoStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The dialog is shown first and then resized, with its window width set to 300 and its
		// height wrapping its content.
		case R.id.addField:
			this.fieldDialog.show();
			WindowManager.LayoutParams attributes = this.fieldDialog.getWindow().getAttributes();
			attributes.width = 300;
			attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
			this.fieldDialog.getWindow().setAttributes(attributes);
			break;
		case R.id.headPhoto:
			ContextThemeWrapper ctw = new ContextThemeWrapper(this.context, android.R.style.Theme_Light);
			String[] items = null;
			// Menu positions depend on hasPhoto: with a photo, 0 is delete, 1 is take and 2 is
			// pick; without one, 0 is take and 1 is pick. The click listener receives these
			// indices.
			if (this.hasPhoto)
			{
				items = new String[]
				{ getString(R.string.delete_photo),
						getString(R.string.take_photo),
						getString(R.string.pick_photo) };
			}
			else
			{
				items = new String[]
				{ getString(R.string.take_photo),
						getString(R.string.pick_photo) };
			}

			ArrayAdapter listAdapter = new ArrayAdapter(ctw,
					android.R.layout.simple_list_item_1, items);

			AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
			builder.setTitle(R.string.attachToContact);
			builder.setSingleChoiceItems(listAdapter, -1, new NewContactPhotoMenuClickListener(this));

			builder.setNegativeButton("返回", new NewContactDismissClickListener(this));

			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		// Each of the four tab cases shows its field, hides its own tab so it can be picked only
		// once, closes the dialog and counts the choice. The fourth choice hides the field panel
		// and drops the dialog.
		case R.id.tv_english:
			this.englishNameInput.setVisibility(View.VISIBLE);
			this.englishTab.setVisibility(View.GONE);
			this.fieldDialog.cancel();
			this.fieldTabCount += 1;
			if (this.fieldTabCount == 4)
			{
				this.fieldPanel.setVisibility(View.GONE);
				this.fieldDialog = null;
				this.fieldDialogView = null;
			}
			break;
		case R.id.tv_company:
			this.companyLayout.setVisibility(View.VISIBLE);
			this.companyTab.setVisibility(View.GONE);
			this.fieldDialog.cancel();
			this.fieldTabCount += 1;
			if (this.fieldTabCount == 4)
			{
				this.fieldPanel.setVisibility(View.GONE);
				this.fieldDialog = null;
				this.fieldDialogView = null;
			}
			break;
		case R.id.tv_nick:
			this.nickNameLayout.setVisibility(View.VISIBLE);
			this.nickNameTab.setVisibility(View.GONE);
			this.fieldDialog.cancel();
			this.fieldTabCount += 1;
			if (this.fieldTabCount == 4)
			{
				this.fieldPanel.setVisibility(View.GONE);
				this.fieldDialog = null;
				this.fieldDialogView = null;
			}
			break;
		case R.id.tv_site:
			this.websiteLayout.setVisibility(View.VISIBLE);
			this.websiteTab.setVisibility(View.GONE);
			this.fieldDialog.cancel();
			this.fieldTabCount += 1;
			if (this.fieldTabCount == 4)
			{
				this.fieldPanel.setVisibility(View.GONE);
				this.fieldDialog = null;
				this.fieldDialogView = null;
			}
			break;
		// Merge copies phones, mail, addresses, note, photo and the optional fields, but not name,
		// pinyin or group. The phone list is not deduplicated and nothing is written to EntryStore
		// here.
		case R.id.add_contact_merge:
			if (ClickGuard.isRepeatViewClick(mergeButton))
			{
				return;
			}

			this.currentContact.setPhoneNumbers(this.phoneList);
			this.currentContact.setLabeledValues(this.mailList);
			this.currentContact.setCallLogs(this.addressList);
			this.currentContact.setNotes(this.noteInput.getText().toString());
			this.currentContact.setPhoto(this.photoBytes);
			this.currentContact.setNumber(this.englishNameInput.getText().toString());
			this.currentContact.setPinyin(this.nickNameInput.getText().toString());
			this.currentContact.setOrganization(this.companyInput.getText().toString());
			this.currentContact.setNickname(this.websiteInput.getText().toString());

			Intent merge = new Intent(getApplicationContext(), MergeActivity.class);
			// The contact travels as an intent extra, the same form onCreate reads back with
			// getSerializableExtra.
			merge.putExtra("contact", this.currentContact);
			startActivity(merge);
			finish();

			break;
		case R.id.add_contact_cancel:
			// A repeated tap does not finish the screen again, but the keyboard is hidden either
			// way.
			if (!ClickGuard.isRepeatViewClick(cancelButton))
			{
				finish();
			}
			hideKeyboard();
			break;
		case R.id.add_contact_save:
			saveContact();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contact);
		this.context = this;
		// Registered for system-dialog closing and unregistered in onDestroy; the receiver only
		// sets finishOnRestart.
		registerReceiver(closeDialogReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
		this.app = ((MyApplication)getApplication());
		this.bitmapHelper = new CircleBitmapHelper();
		this.skipFragment = getIntent().getStringExtra("skipFragment");
		// The helper thread starts before the views are bound; saveContact runs it synchronously
		// if the helpers are still null when save is tapped.
		new NewContactInitThread(this).start();
		this.chineseNameInput = ((EditText)findViewById(R.id.chinese));
		this.englishNameInput = ((EditText)findViewById(R.id.english));
		this.addPhoneButton = ((ImageButton)findViewById(R.id.addPhone));
		this.addMailButton = ((ImageButton)findViewById(R.id.addMail));
		this.addAddressButton = ((ImageButton)findViewById(R.id.addAddress));
		this.phoneContainer = ((LinearLayout)findViewById(R.id.phoneType));
		this.mailContainer = ((LinearLayout)findViewById(R.id.mailType));
		this.addressContainer = ((LinearLayout)findViewById(R.id.addressType));
		this.addFieldButton = ((Button)findViewById(R.id.addField));
		this.cancelButton = ((TextView)findViewById(R.id.add_contact_cancel));
		this.saveButton = ((TextView)findViewById(R.id.add_contact_save));
		this.mergeButton = ((TextView)findViewById(R.id.add_contact_merge));
		this.noteInput = ((EditText)findViewById(R.id.inputNote));
		this.nickNameInput = ((EditText)findViewById(R.id.inputNickName));
		this.companyInput = ((EditText)findViewById(R.id.inputCompany));
		this.websiteInput = ((EditText)findViewById(R.id.inputWebSite));
		this.nickNameLayout = ((LinearLayout)findViewById(R.id.nickName));
		this.companyLayout = ((LinearLayout)findViewById(R.id.company));
		this.websiteLayout = ((LinearLayout)findViewById(R.id.webSite));
		this.fieldPanel = ((RelativeLayout)findViewById(R.id.rl_addField));
		// The four optional fields stay hidden until they are picked from the field dialog.
		this.englishNameInput.setVisibility(View.GONE);
		this.nickNameLayout.setVisibility(View.GONE);
		this.companyLayout.setVisibility(View.GONE);
		this.websiteLayout.setVisibility(View.GONE);
		this.photoView = ((ImageView)findViewById(R.id.headPhoto));
		// The lists must exist before addMail and addPhone run below, because both append to them.
		this.phoneList = new ArrayList();
		this.mailList = new ArrayList();
		this.addressList = new ArrayList();

		this.contactDatabase = EntryStore.getInstance(this);
		this.currentContact = new ContactInfo();
		this.cancelButton.setOnClickListener(this);
		this.saveButton.setOnClickListener(this);
		this.mergeButton.setOnClickListener(this);
		this.photoView.setOnClickListener(this);
		this.addFieldButton.setOnClickListener(this);

		// Every new contact starts with one blank mail row.
		addMail();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		this.fieldDialogView = View.inflate(getApplicationContext(), R.layout.dialog_newfield, null);
		this.englishTab = ((TextView)this.fieldDialogView.findViewById(R.id.tv_english));
		this.nickNameTab = ((TextView)this.fieldDialogView.findViewById(R.id.tv_nick));
		this.companyTab = ((TextView)this.fieldDialogView.findViewById(R.id.tv_company));
		this.websiteTab = ((TextView)this.fieldDialogView.findViewById(R.id.tv_site));
		this.fieldDialog = builder.create();
		this.fieldDialog.setView(this.fieldDialogView, 0, 0, 0, 0);
		Window window = this.fieldDialog.getWindow();
		// The field dialog is anchored to the lower left with x and y offsets of 360 and 80 on its
		// window attributes.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 360;
		lp.y = 80;
		this.englishTab.setOnClickListener(this);
		this.nickNameTab.setOnClickListener(this);
		this.companyTab.setOnClickListener(this);
		this.websiteTab.setOnClickListener(this);

		Intent intent = getIntent();
		ContactInfo contact = (ContactInfo) intent.getSerializableExtra("contact");
		// Defaults to true when the caller did not set the extra.
		this.openedByProgram = intent.getBooleanExtra("isOpenProgram", true);

		// Without a contact extra one blank phone row is added. With one, only phones that have a
		// non-null number get rows, so a contact without phones starts with none.
		if (contact == null)
		{
			addPhone();
		}
		else
		{
			List oldPhoneList = contact.getPhoneNumbers();
			if (oldPhoneList != null)
			{
				for (int i = 0; i < oldPhoneList.size(); i++)
				{
					if (((PhoneEntry)oldPhoneList.get(i)).getNumber() != null)
					{
						addPhone((PhoneEntry)oldPhoneList.get(i));
					}
				}
			}
		}
	}

	/**
	 * Releases view, dialog, data and helper references, recycles both bitmaps and unregisters the
	 * receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy()
	{
		this.hasPhoto = false;
		super.onDestroy();
		Logger.debug("lsl", "新建人的onDestroy()");
		hideKeyboard();
		this.cancelButton = null;
		this.mergeButton = null;
		this.saveButton = null;
		if (this.addFieldButton != null) {
			this.addFieldButton.setBackgroundDrawable(null);
			this.addFieldButton = null;
		}
		if (this.fieldPanel != null) {
			this.fieldPanel.setBackgroundDrawable(null);
			this.fieldPanel = null;
		}
		if (this.chineseNameInput != null) {
			this.chineseNameInput.setBackgroundDrawable(null);
			this.chineseNameInput = null;
		}
		if (this.englishNameInput != null) {
			this.englishNameInput.setBackgroundDrawable(null);
			this.englishNameInput = null;
		}
		if (this.noteInput != null) {
			this.noteInput.setBackgroundDrawable(null);
			this.noteInput = null;
		}
		if (this.nickNameInput != null) {
			this.nickNameInput.setBackgroundDrawable(null);
			this.nickNameInput = null;
		}
		if (this.companyInput != null) {
			this.companyInput.setBackgroundDrawable(null);
			this.companyInput = null;
		}
		if (this.websiteInput != null) {
			this.websiteInput.setBackgroundDrawable(null);
			this.websiteInput = null;
		}
		if (this.addPhoneButton != null) {
			this.addPhoneButton.setBackgroundDrawable(null);
			this.addPhoneButton = null;
		}
		if (this.addMailButton != null) {
			this.addMailButton.setBackgroundDrawable(null);
			this.addMailButton = null;
		}
		if (this.addAddressButton != null) {
			this.addAddressButton.setBackgroundDrawable(null);
			this.addAddressButton = null;
		}

		this.phoneContainer = null;
		this.mailContainer = null;
		this.addressContainer = null;
		this.unusedLayout1 = null;
		this.unusedLayout2 = null;
		this.nickNameLayout = null;
		this.companyLayout = null;
		this.websiteLayout = null;

		this.contactDatabase = null;
		this.currentContact = null;
		this.fieldDialog = null;
		this.companyTab = null;
		this.englishTab = null;
		this.nickNameTab = null;
		this.websiteTab = null;
		this.fieldDialogView = null;
		this.bitmapHelper = null;
		if (this.photoView != null) {
			this.photoView.setBackgroundDrawable(null);
			this.photoView = null;
		}
		this.context = null;
		this.photoFile = null;
		this.photoStream = null;
		this.photoBytes = null;
		this.app = null;
		this.handler = null;
		this.pinyinConverter = null;
		this.initialLetterHelper = null;

		// Both bitmaps are recycled after everything else is released; the display bitmap from
		// bitmapHelper is not among them.
		MiscUtils.recycleBitmap(this.originalBitmap);
		MiscUtils.recycleBitmap(this.scaledBitmap);
		unregisterReceiver(this.closeDialogReceiver);
		this.finishOnRestart = false;
		// Swaps in an empty layout as the last step of teardown.
		setContentView(R.layout.null_view);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Logger.debug(this.logTag, this.logTag + "onPause()");
	}

	@Override
	protected void onRestart()
	{
		// Closes the screen when it returns after system dialogs were closed, as
		// CloseDialogReceiver recorded.
		if (this.finishOnRestart)
		{
			finish();
			Logger.debug("lsl", "新建人的onRestart以及finish()执行了");
		}
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Touches outside the window do not close this screen.
		setFinishOnTouchOutside(false);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Closes the screen once it is hidden while an incoming-call or talkback screen is
		// showing.
		if ((IncomingCall_activity.callScreenActive) || (TalkbackCalled_activity.isOnScreen)) {
			finish();
		}
	}

	// Marks the screen to be closed when it comes back after system dialogs were closed
	private class CloseDialogReceiver extends BroadcastReceiver
	{
		/**
		 * ACTION_CLOSE_SYSTEM_DIALOGS is broadcast, for example, when the user presses Home. Only
		 * the flag is set here, and the close happens later in onRestart.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			NewContact_activity.this.finishOnRestart = true;
		}
	}
}
