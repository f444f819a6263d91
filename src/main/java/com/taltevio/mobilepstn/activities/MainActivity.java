/*
 * Main screen of the phone app: a four-page pager (dial pad, call log, memo, contacts) with
 * clickable tab titles, a popup menu, and contact import and export to external storage as .vcf
 * files. onCreate builds the pager, the import/export choice dialog and a remote-service
 * connection; onResume picks which page to show from the static refreshValue and lastTab;
 * onDestroy dismisses dialogs and drops references. Import runs in order: onItemClick clears the
 * lists and starts SearchVcfTask, findVcfFiles fills vcfFiles, showImportDialog lists them, and
 * importContacts starts ImportTask. Static fields (viewPager, popupWindow, popupReady, handlers,
 * refreshValue and flags) are shared with other classes.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevo.remote.RemoteServiceClient;
import com.taltevio.mobilepstn.adapter.MainPagerAdapter;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.contacts.CallLogFragment;
import com.taltevio.mobilepstn.contacts.ContactFragment;
import com.taltevio.mobilepstn.contacts.DialPadFragment;
import com.taltevio.mobilepstn.contacts.MemoFragment;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.ui.MyViewPager;
import com.taltevio.mobilepstn.utils.ClickGuard;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.mobilepstn.utils.PageHelper;
import com.taltevio.padmobilepstn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the menu button and the popup's import/export row, and as the
 * item-click listener for the import/export choice list.
 */
public class MainActivity extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private RelativeLayout titleDialing;
	private RelativeLayout titleCallLog;
	private RelativeLayout titleMemo;
	private RelativeLayout titleContact;
	/**
	 * Layout width of the bottom-line indicator image, read in onCreate and used to derive offset.
	 */
	private int cursorWidth;
	
	/**
	 * Set in onCreate to (screenW / 4.0 - cursorWidth) / 4, truncated; e.g. screen 1280 and cursor
	 * 100 give (320 - 100) / 4 = 55.
	 */
	int offset = 0;
	
	/**
	 * Set in onCreate to screenW / 6.4, truncated; a 1280-pixel screen gives 200, with tabStepTwo
	 * 400 and tabStepThree 600.
	 */
	int tabStep;
	int tabStepTwo;
	int tabStepThree;
	private View shareBottomLine;
	
	/**
	 * Static, assigned in onCreate and set to null in onDestroy, so it is null outside that span.
	 */
	public static MyViewPager viewPager;
	private ArrayList<Fragment> fragments;
	public ImageView bottomLine;
	
	SharedPreferences vcfPrefs;
	private PackageManager mPackageManager;
	private PackageInfo mPackageInfo;
	private ApplicationInfo mApplicationInfo;
	private SharedPreferences programPrefs;
	public SharedPreferences.Editor prefsEditor;
	/** 弹出框 */
	public static PopupWindow popupWindow;
	/** 弹出框是否准备好 */
	private static boolean popupReady = true;
	/** 菜单按钮 */
	ImageButton menuButton;

	/**
	 * Built once in onCreate from the two-item import/export list; onItemClick cancels it before
	 * acting on the chosen item.
	 */
	private AlertDialog ioChoiceDialog;
	/**
	 * Any of these still showing are dismissed in onDestroy, and exportPathDialog is cancelled in
	 * onStop.
	 */
	AlertDialog pendingDialog, exportPathDialog, importSelectDialog;
	ProgressDialog progressDialog, loadingDialog;
	AlertDialog.Builder ioChoiceBuilder, exportPathBuilder, dialogBuilder;
	private String tag = "MainActivity";

	/**
	 * Replaced with a new ProgressHandler by each importContacts call.
	 */
	public static Handler importHandler;
	/**
	 * Created in onItemClick only when export is possible, that is, storage is mounted, there is
	 * enough free space and the store has entries.
	 */
	public static Handler exportHandler;
	/**
	 * Reset to 0 in every onCreate.
	 */
	public static int currentPage = 0;
	
	/** 导入标记 **/
	public static boolean importAllowed = true;
	/**导出标记**/
	public static boolean exportAllowed = true;

	/** ViewPager刷新值 */
	public static int refreshValue = 0;

	/**
	 * Gates findVcfFiles; set true before each search in onItemClick and false by cancelSearch.
	 */
	boolean searchEnabled = true;
	EntryStore contactStore;

	/**
	 * Rebuilt from the "count" preference each time export is chosen; stays empty when the count
	 * has more than five digits.
	 */
	String exportFileName = "";
	
	String packageName;
	int versionCode;

	/**
	 * Starts at -2 so the first onResume takes the branch that uses refreshValue alone; after that
	 * it holds a page index 0–3.
	 */
	int lastTab = -2;
	/**
	 * Loaded from the "count" key of the "vcf" preferences, default 1.
	 */
	int vcfCount = 1;
	boolean isProcessing = false;
	RemoteServiceClient rsClient;
	String appLabel;

	/**
	 * Receives the empty message 1010 from onItemClick when external storage is not in the
	 * MEDIA_MOUNTED state.
	 */
	public Handler errorHandler = new SdCardErrorHandler(this);

	/**
	 * Shared accumulator for findVcfFiles: the recursion appends here and returns this same list,
	 * so it must be cleared before a new search.
	 */
	List<File> vcfFiles = new ArrayList<File>();
	List<String> vcfPaths = new ArrayList<String>();

	@Override
	public void onClick(View v) {
		  // When ClickGuard reports a repeat for MyApplication.dialing, the click is dropped
		  // before any branch runs.
		  if (ClickGuard.isRepeatFlag(MyApplication.dialing)) { 
		  return; 
	      }
		 
		switch (v.getId()) {
		// The popup is closed first, then the choice dialog is shown; its width is set only after
		// show().
		case R.id.rl_inputAndOutput:
			dismissPopup();
			if (ioChoiceDialog != null) {
				ioChoiceDialog.show();
				setDialogWidth(ioChoiceDialog);
			}
			break;
		// Toggles the menu: while popupReady is true a new popup is inflated and shown, otherwise
		// the current one is dismissed.
		case R.id.ib_menu:
			if (popupReady) {
				// 获取popup布局
				View v1 = View
						.inflate(getApplicationContext(), R.layout.popup, null);
				// Kept so onDestroy can clear its background.
				shareBottomLine = v1.findViewById(R.id.share_bottom_line);
				// 将导入 导入按钮关联到本类
				v1.findViewById(R.id.rl_inputAndOutput).setOnClickListener(this);
				// 初始化popupWindow弹出框
				popupWindow = new PopupWindow(v1,
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
						false);
				// 在ViewPager右上角显示菜单窗口
				popupWindow.showAtLocation(
						(View) findViewById(R.id.vPager),
						Gravity.TOP | Gravity.RIGHT, 50, 50);
				// Stays false until dismissPopup closes a showing popup, so the next menu click
				// closes rather than reopens.
				popupReady = false;
			} else {
				dismissPopup();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Static so callers can close the popup without an instance; the window is nulled and
	 * popupReady re-armed only when the popup is currently showing.
	 */
	public static void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			popupReady = true;
		}
	}

	/** 切换页面时刷新对应页面 */
	static void refreshTab(MainActivity activity, int index) {
		// Index follows the fragment order set in onCreate: 0 dial pad, 1 call log, 2 memo, 3
		// contacts.
		switch (index) {
		case 0:
			PageHelper.onTabSelected();
			break;
		case 1:
			// The flag is cleared before sending message 0 to lookupHandler, so one change
			// triggers one refresh.
			if (MyApplication.callLogChanged) {
				MyApplication.callLogChanged = false;
				activity.myApplication.lookupHandler.sendEmptyMessage(0);
			}
			PageHelper.onTabSelected();
			break;
		case 2:
			// Sends message 1 to callHandler when memos changed, otherwise message 2 to
			// dialHandler; unlike the other pages, PageHelper.onTabSelected is not called here.
			if (MyApplication.memoChanged) {
				MyApplication.memoChanged = false;
				activity.myApplication.callHandler.sendEmptyMessage(1);
			} else {
				activity.myApplication.dialHandler.sendEmptyMessage(2);
			}
			break;
		case 3:
			// Records that the contacts page has been opened at least once.
			if (!MyApplication.contactTabOpened) {
				MyApplication.contactTabOpened = true;
			}
			PageHelper.onTabSelected();
			break;
		default:
			break;
		}
	}

	/** 显示应用更新对话框 */
	static void showUpdateDialog(MainActivity activity) {
		// The OK button hands off to AppStoreLaunchListener and the cancel button to
		// DialogDismissListener, both given the same dialog so they can close it.
		Dialog dialog = new Dialog(activity, R.style.myDialog);
		RelativeLayout updateView = (RelativeLayout) View.inflate(activity,
				R.layout.dialog_update_app, null);
		Button btnOkUpdate = (Button) updateView.findViewById(R.id.update_bt_ok);
		Button btnCancelUpdate = (Button) updateView.findViewById(R.id.update_bt_cancle);
		btnOkUpdate.setOnClickListener(new AppStoreLaunchListener(activity, dialog));
		btnCancelUpdate.setOnClickListener(new DialogDismissListener(activity, dialog));
		dialog.setContentView(updateView);
		// show() is skipped when the activity is finishing.
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}

	/** 取消搜索vcf文件：停止递归查找，搜索结束后不弹出导入框 */
	static void cancelSearch(MainActivity activity) {
		// Only flips the flag; a recursion in progress sees it at its next call and returns the
		// files found so far.
		activity.searchEnabled = false;
	}

	/**
	 * A new ProgressHandler is stored in the static importHandler before ImportTask is executed
	 * with the selected paths.
	 */
	public final void importContacts(List<String> paths) {
		importHandler = new ProgressHandler(MainActivity.this);
		new ImportTask(MainActivity.this, paths).execute();
	}

	/**
	 * Depth-first walk from the given path; each plain file whose name ends in lowercase ".vcf" is
	 * appended to vcfFiles, so /sdcard/a.vcf is kept but /sdcard/x/b.VCF is not, since the match
	 * is case-sensitive.
	 */
	public final List<File> findVcfFiles(final String fileAbsolutePath) {
		if (searchEnabled) {
			File file = new File(fileAbsolutePath);
			if (!file.isDirectory()) {
				String fName = file.getName();

				if (fName.endsWith(".vcf")) {
					vcfFiles.add(file);
				}
			} else {
				String[] flist = file.list();
				// list() returns null for directories that cannot be read; such directories are
				// skipped.
				if (null != flist) {
					for (int i = 0; i < flist.length; i++) {
						findVcfFiles(file.getAbsolutePath() + "/" + flist[i]);
					}
				}
			}
			return vcfFiles;

		} else {
			// With searching disabled the list comes back unchanged, including any partial
			// results.
			return vcfFiles;
		}

	}

	/**
	 * 设置弹框的显示样式
	 */
	public static void setDialogWidth(AlertDialog dialog) {
		// Sets a fixed 428-pixel width and wrap-content height; every caller in this class calls
		// it after show().
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = 428;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Logger.debug("dev_a test", "执行Mainactivity onCreate()方法");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard if it is showing.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		//去掉标题以及状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);
		programPrefs = getSharedPreferences("programSP", MODE_PRIVATE);
		prefsEditor = programPrefs.edit();

		bottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		cursorWidth = bottomLine.getLayoutParams().width;// 获取图片宽度
		Log.d(tag, "cursor imageview width=" + cursorWidth);
		DisplayMetrics dm = new DisplayMetrics();// 获取分辨率
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度

		offset = (int) ((screenW / 4.0 - cursorWidth) / 4);// 计算偏移量

		Log.i("MainActivity", "offset=" + offset);
		tabStep = (int) (screenW / 6.4);
		tabStepTwo = tabStep * 2;
		tabStepThree = tabStep * 3;
		// Each title's tab index, set below, matches its fragment's position in the pager.
		titleDialing = (RelativeLayout) findViewById(R.id.relative_title_dialing);

		titleCallLog = (RelativeLayout) findViewById(R.id.relative_title_callLog);

		titleMemo = (RelativeLayout) findViewById(R.id.relative_title_memo);

		titleContact = (RelativeLayout) findViewById(R.id.relative_title_contact);
		
		menuButton = (ImageButton) findViewById(com.taltevio.padmobilepstn.R.id.ib_menu);
		menuButton.setOnClickListener(this);

		titleDialing.setOnClickListener(new TabClickListener(this, 0));
		titleCallLog.setOnClickListener(new TabClickListener(this, 1));
		titleMemo.setOnClickListener(new TabClickListener(this, 2));
		titleContact.setOnClickListener(new TabClickListener(this, 3));

		viewPager = (MyViewPager) findViewById(R.id.vPager);
		DialPadFragment dialPadFragment;
		CallLogFragment callLogFragment;
		MemoFragment memoFragment;
		ContactFragment contactFragment;
		fragments = new ArrayList<>();
		dialPadFragment = new DialPadFragment();
		callLogFragment = new CallLogFragment();
		memoFragment = new MemoFragment();
		contactFragment = new ContactFragment();
		// This insertion order fixes the page indices used by TabClickListener, refreshTab and
		// onResume.
		fragments.add(dialPadFragment);
		fragments.add(callLogFragment);
		fragments.add(memoFragment);
		fragments.add(contactFragment);
		viewPager.setAdapter(new MainPagerAdapter(
				getSupportFragmentManager(), fragments));
		viewPager.initPager();
		
		viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
		
		//打开主动
		prefsEditor.putBoolean("isOpenProgram", true);
		prefsEditor.commit();
		Logger.debug("dev_a", tag+" isOpenProgram =  "+programPrefs.getBoolean("isOpenProgram", false));

		// Row 0 is import and row 1 is export, matching the positions handled in onItemClick.
		String[] ls = { "从存储设备导入", "导出到存储设备" };
		View dialogView = View.inflate(MainActivity.this,
				R.layout.dialog_im_export, null);
		ListView listView = (ListView) dialogView
				.findViewById(R.id.list_im_export);
		listView.setLeft(0);
		listView.setRight(0);
		listView.setTop(0);
		listView.setBottom(0);
		
		//设置列表适配器
		listView.setAdapter(new ArrayAdapter<String>(MainActivity.this,
				R.layout.im_export_item_textview, ls));
		listView.setOnItemClickListener(this);
		
		ioChoiceBuilder = new AlertDialog.Builder(MainActivity.this);
		ioChoiceBuilder.setView(dialogView);
		ioChoiceDialog = ioChoiceBuilder.create();
		// The contact store is later queried by onItemClick for its entry total before export.
		contactStore = EntryStore.getInstance(MainActivity.this);

		vcfPrefs = getSharedPreferences("vcf", MODE_PRIVATE);

		vcfCount = vcfPrefs.getInt("count", 1);
		exportFileName = "";
		currentPage = 0;
		
		mPackageManager = getPackageManager();
		packageName = getPackageName();
		try {
			mPackageInfo = mPackageManager.getPackageInfo(packageName, 0);
			mApplicationInfo = mPackageManager.getApplicationInfo(packageName,
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionCode = mPackageInfo.versionCode;
		Logger.info("dev_c", "versionCode=" + versionCode);

		CharSequence applicationLabel = mPackageManager
				.getApplicationLabel(mApplicationInfo);

		// An empty label is used when the package manager returns null.
		appLabel = applicationLabel == null ? "" : applicationLabel.toString();

		// Both listeners are attached before connect() is called; onDestroy disconnects the
		// client.
		rsClient = new RemoteServiceClient(MainActivity.this,
				"com.seldevo.appstore.service.rely");
		rsClient.setConnectListener(new AppInfoCallback(MainActivity.this));
		
		rsClient.setResultListener(new RelyAppResultListener(MainActivity.this));
		rsClient.connect();
		
		// Assigned last in onCreate; refreshTab and onResume dereference it, and both run after
		// onCreate.
		myApplication = (MyApplication) this.getApplication();

	}
	
	MyApplication myApplication;

	
	@Override
	protected void onDestroy() {
		// Dialogs still up when the activity goes are closed, so their windows don't leak.
		for (Dialog d : new Dialog[] {pendingDialog, importSelectDialog, loadingDialog, progressDialog}) {
			if (d != null && d.isShowing()) {
				d.dismiss();
			}
		}
		// The remote connection opened in onCreate is closed here.
		rsClient.disconnect();
		rsClient = null;
		viewPager = null;
				//关闭
		prefsEditor.putBoolean("isOpenProgram", false);
		prefsEditor.commit();
		Logger.debug("dev_a", tag+" isOpenProgram =  "+programPrefs.getBoolean("isOpenProgram", false));
		
		
		programPrefs = null;
		prefsEditor = null;
		vcfPrefs = null;
		// Re-enables any keyguard lock left disabled by the incoming-call screen and clears the
		// shared reference.
		if (IncomingCall_activity.keyguardLock != null) {
			IncomingCall_activity.keyguardLock.reenableKeyguard();
			IncomingCall_activity.keyguardLock = null;
		}
		if (fragments != null) {
			fragments.clear();
			fragments = null;
		}
		if (vcfFiles != null) {
			vcfFiles.clear();
			vcfFiles = null;
		}
		if (vcfPaths != null) {
			vcfPaths.clear();
			vcfPaths = null;
		}
		contactStore = null;
		
		mPackageManager = null;
		mPackageInfo = null;
		mApplicationInfo = null;
		
		//清除屏幕背景图片
		if (titleCallLog != null) {
			titleCallLog.setBackgroundDrawable(null);
			titleCallLog = null;
		}
		if (titleContact != null) {
			titleContact.setBackgroundDrawable(null);
			titleContact = null;
		}
		if (titleDialing != null) {
			titleDialing.setBackgroundDrawable(null);
			titleDialing = null;
		}
		if (titleMemo != null) {
			titleMemo.setBackgroundDrawable(null);
			titleMemo = null;
		}
		if (bottomLine != null) {
			bottomLine.setBackgroundDrawable(null);
			bottomLine = null;
		}
		if (menuButton != null) {
			menuButton.setBackgroundDrawable(null);
			menuButton = null;
		}
		if (ioChoiceDialog != null) {
			ioChoiceDialog = null;
		}
		ioChoiceBuilder = null;
		
		if (shareBottomLine != null) {
			shareBottomLine.setBackgroundDrawable(null);
			shareBottomLine = null;
		}

		// 清空内容
		setContentView(R.layout.null_view);
	
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The choice dialog closes before either action, so failure toasts appear without it.
		ioChoiceDialog.cancel();
		switch (position) {
		case 0:// 导入
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Import is refused when free space reported by HoldCall_activity is below its
				// minFreeSpaceMb.
				if(HoldCall_activity.getSystemFreeSpace()<HoldCall_activity.minFreeSpaceMb){
					Toast.makeText(MainActivity.this, "内存不足，不能导入联系人", Toast.LENGTH_SHORT).show();
				}else{
					// Both lists are emptied and searching re-enabled, since findVcfFiles appends
					// to vcfFiles and cancelSearch may have disabled it.
					vcfFiles.clear();
					vcfPaths.clear();
					searchEnabled = true;
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						new SearchVcfTask(MainActivity.this).execute();
					} else {
						Toast.makeText(getApplicationContext(), "SD卡不可用，请检查其状态", Toast.LENGTH_SHORT).show();
					}
					
				}
			} else {
			    errorHandler.sendEmptyMessage(1010);
			}

			break;
		case 1:// 导出

			// Builds a five-digit zero-padded name from the stored count: 7 becomes "00007.vcf",
			// 123 becomes "00123.vcf"; six or more digits match no case and leave the name empty.
			exportFileName = "";
			String readyFileName = ""+vcfPrefs.getInt("count", 1);
			switch (readyFileName.length()) {
			case 1:
				exportFileName += ("0000"+readyFileName+".vcf");
				break;
			case 2:
				exportFileName += ("000"+readyFileName+".vcf");
				break;
			case 3:
				exportFileName += ("00"+readyFileName+".vcf");
				break;
			case 4:
				exportFileName += ("0"+readyFileName+".vcf");
				break;
			case 5:
				exportFileName += (readyFileName+".vcf");
				break;
			default:
				break;
			}
			
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				if(HoldCall_activity.getSystemFreeSpace()<HoldCall_activity.minFreeSpaceMb){
					Toast.makeText(MainActivity.this, "内存不足，不能导出联系人", Toast.LENGTH_SHORT).show();
				}else{
					// The export dialog is built only when the store has at least one entry;
					// otherwise a toast says there is nothing to export.
					if (contactStore.getEntryTotal() > 0) {
						exportHandler = new ExportProgressHandler(MainActivity.this);
						View v = View.inflate(MainActivity.this,
								R.layout.dialog_export_path, null);
						TextView tvExpPath = (TextView) v
								.findViewById(R.id.tv_export_path);
						Button btnOkExport = (Button) v
								.findViewById(R.id.bt_export_path_ok);
						Button btnCancelExport = (Button) v
								.findViewById(R.id.bt_export_path_cancel);

						exportPathBuilder = new AlertDialog.Builder(MainActivity.this);
						exportPathBuilder.setView(v);
						exportPathDialog = exportPathBuilder.create();

						exportPathDialog.show();
						setDialogWidth(exportPathDialog);
						// The shown target is the external storage root plus "/" plus
						// exportFileName.
						String exportPath = (Environment
								.getExternalStorageDirectory() + "/");

						tvExpPath.setText("系统会将您的联系人列表导出到以下文件："
								+ exportPath + exportFileName);
						btnOkExport.setOnClickListener(new ExportClickListener(this));
						btnCancelExport.setOnClickListener(new CancelClickListener(this));

						// Export is re-allowed each time the export dialog opens.
						exportAllowed = true;
					} else {
						Toast.makeText(MainActivity.this, "没有可供导出的联系人", Toast.LENGTH_SHORT).show();
					}

				}
			} else {
			    errorHandler.sendEmptyMessage(1010);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Builds one checkbox row per file in vcfFiles, so it relies on the search having filled that
	 * list first.
	 */
	public final void showImportDialog() {
		AlertDialog.Builder importSelectBuilder = new AlertDialog.Builder(MainActivity.this);
		View importSelectView = View.inflate(getApplicationContext(), R.layout.import_select, null);
		
		final LinearLayout addContent = (LinearLayout) importSelectView.findViewById(R.id.add_content);
		Button btnOkSelectImport = (Button) importSelectView.findViewById(R.id.bt_select_import_ok);
		Button btnCancelSelectImport = (Button) importSelectView.findViewById(R.id.bt_select_import_cancel);
		

		for (int i = 0; i < vcfFiles.size(); i++) {
			// Maps the row's file name to its absolute path. Each row has its own map, so files
			// with the same name in different folders keep their own paths.
			final Map<String,String> map = new HashMap<String,String>();
			//根据布局文件实例化出组件
			View importItemView = View.inflate(getApplicationContext(), R.layout.import_item, null);
			final TextView tvImport = (TextView) importItemView.findViewById(R.id.tv_import);
			tvImport.setText(vcfFiles.get(i).getName());
			map.put(vcfFiles.get(i).getName(), vcfFiles.get(i).getAbsolutePath());
			importItemView.findViewById(R.id.view_line);
			final CheckBox cbImport = (CheckBox) importItemView.findViewById(R.id.cb_import);
			// The listener gets this row's checkbox, its name-to-path map and its label.
			cbImport.setOnClickListener(new CheckedSelectListener(this,cbImport,map,tvImport));
			addContent.addView(importItemView);
		}
		btnOkSelectImport.setOnClickListener(new ImportClickListener(this));
		btnCancelSelectImport.setOnClickListener(new ClearClickListener(this));

		importSelectBuilder.setView(importSelectView);
		importSelectDialog = importSelectBuilder.create();
		importSelectDialog.show();
		setDialogWidth(importSelectDialog);
		// Touches outside do not close the dialog; a back-key cancel goes to CancelDialogListener.
		importSelectDialog.setCanceledOnTouchOutside(false);
		importSelectDialog.setOnCancelListener(new CancelDialogListener(this));
	}
	
	@Override
	protected void onRestart() {
		Logger.debug("dev_a test", "执行Mainactivity onRestart()方法");
	    super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		System.out.println("isRefuseCall = "+IncomingCall_activity.shouldReturnToMain);
		System.out.println("isEndCall = "+HoldCall_activity.returnToMain);
		// Returning from a rejected or ended call always shows page 1 and sends refresh messages
		// to the handlers that exist.
		if(IncomingCall_activity.shouldReturnToMain||HoldCall_activity.returnToMain){
			viewPager.setCurrentItem(1);
			IncomingCall_activity.shouldReturnToMain = false;
			HoldCall_activity.returnToMain = false;
			if(myApplication.networkHandler!=null){ 
				  myApplication.networkHandler.sendEmptyMessage(1);
			  } 
			if (myApplication.lookupHandler != null) {
				myApplication.lookupHandler.sendEmptyMessage(0);
			}
			if(myApplication.callHandler!=null){ 
				  myApplication.callHandler.sendEmptyMessage(0); 
			  } 
			refreshValue = 0;
		}else{
			System.out.println("refreshValue = "+refreshValue);
			// After the first resume, the page changes only when refreshValue equals lastTab,
			// except that page 3 is chosen when either value is 3; e.g. lastTab 1 with
			// refreshValue 0 matches no branch and leaves the page as it is.
			if(lastTab>=0){
				if (refreshValue == 0 && lastTab == 0) {
					viewPager.setCurrentItem(0);
					lastTab = 0;
				} else if (refreshValue == 1 && lastTab == 1) {
					viewPager.setCurrentItem(1);
					lastTab = 1;
				} else if (refreshValue == 2 && lastTab == 2) {
					viewPager.setCurrentItem(2);
					lastTab = 2;
				} else if (refreshValue == 3
						|| lastTab == 3) {
					viewPager.setCurrentItem(3);
					lastTab = 3;
				}
				refreshValue = 0;

			}else{
				
				// On the first resume the pager jumps straight to the page named by refreshValue.
				if (refreshValue == 0) {
					viewPager.setCurrentItem(0);
					lastTab = 0;
				} else if (refreshValue == 1) {
					viewPager.setCurrentItem(1);
					lastTab = 1;
				} else if (refreshValue == 2) {
					viewPager.setCurrentItem(2);
					lastTab = 2;
				} else if (refreshValue == 3) {
					viewPager.setCurrentItem(3);
					lastTab = 3;
				}
				refreshValue = 0;

			}
		}

	}

	@Override
	protected void onStart() {
		Logger.debug("dev_a", "HoldCall_activity.isHoldCall: "+HoldCall_activity.callInProgress);
		Logger.debug("dev_a", "HoldTalkback_activity.isHoldTalkback: "+HoldTalkback_activity.isActive);
        // While any call or talkback screen reports itself active, NullContentActivity is started
        // before super.onStart().
        if(HoldCall_activity.callInProgress||HoldTalkback_activity.isActive||IncomingCall_activity.callScreenActive||TalkbackCalled_activity.isOnScreen){
            Intent intent = new Intent(MainActivity.this,NullContentActivity.class);
            startActivity(intent);
        }
		 
		super.onStart();
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    
	    // The popup, the choice dialog and the export-path dialog are closed whenever the activity
	    // stops.
	    dismissPopup();
	    if(ioChoiceDialog!=null &&ioChoiceDialog.isShowing()){
	    	ioChoiceDialog.cancel();
		}
	    if(exportPathDialog!=null && exportPathDialog.isShowing()){
	    	exportPathDialog.cancel();
	    }
	    if(pendingDialog!=null && pendingDialog.isShowing()){
	    }
	    if(importSelectDialog!=null && importSelectDialog.isShowing()){
	    }
	    if(loadingDialog!=null && loadingDialog.isShowing()){
	    }
	    if(progressDialog!=null && progressDialog.isShowing()){
	    }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity closes an open popup and is still passed to the
		// superclass.
		if (popupWindow != null && popupWindow.isShowing()) {
			dismissPopup();
		}
		return super.onTouchEvent(event);
	}

}
