package com.taltevio.mobilepstn.contacts;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taltevio.mobilepstn.adapter.MemoAdapter;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.SegmentStore;
import com.taltevio.mobilepstn.model.MediaRecord;
import com.taltevio.padmobilepstn.R;

import java.util.List;

/**
 * Left pane of the memo screen. It lists the memo groups, sends the tapped group to
 * MemoDetailFragment through dialHandler and deletes the ticked groups with MemoDeleteListener.
 * Its handler is callHandler: 0 and 1 reload the list and show its first group, 3 clears the
 * selection and the grid, 4 shows the low-space toast.
 */
public final class AppSettings extends TwoPaneFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/** Set to false before a note opens. */
	public static boolean enabled = true;
	/** Set when the dial pad's left pane is created. */
	public static boolean refreshRequired;

	Dialog dialog;
	View confirmButton;
	List<MediaRecord> items;
	MemoAdapter checkState;
	SegmentStore segmentStore;
	EditText editText;
	Handler handler;
	private ListView listView;
	private CheckBox selectAllBox;
	private MyApplication app;
	private Context context;
	private boolean editing;
	private int selectedPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.memo_left_activity, null);
		listView = (ListView) rootView.findViewById(R.id.memo_lv_list);
		selectAllBox = (CheckBox) rootView.findViewById(R.id.memo_cb_selectall);
		confirmButton = rootView.findViewById(R.id.memo_bt_delete);
		editText = (EditText) rootView.findViewById(R.id.memo_et_search);
		rootView.findViewById(R.id.memo_bt_edit).setOnClickListener(this);
		selectAllBox.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		context = getActivity();
		app = (MyApplication) getActivity().getApplication();
		segmentStore = SegmentStore.getInstance(context);

		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// listView is null after onDestroy, so late messages are dropped.
				if (listView == null) {
					return;
				}
				switch (message.what) {
				case 0:
				case 1:
					reload();
					break;
				case 3:
					selectedPosition = -1;
					checkState.setSelectedPosition(-1);
					checkState.notifyDataSetInvalidated();
					app.dialHandler.sendEmptyMessage(3);
					break;
				case 4:
					Toast.makeText(context, "内存不足，不能操作通话备忘", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		app.callHandler = handler;
		// Loaded through the handler, so the detail pane has set dialHandler by then.
		handler.sendEmptyMessage(0);
		return rootView;
	}

	/**
	 * Reads the groups with their photos and shows the first one in the grid.
	 */
	void reload() {
		items = segmentStore.getAllSegments();
		for (MediaRecord item : items) {
			// title holds the row's _id.
			item.setThumbnail(segmentStore.getSegmentData(item.getTitle()));
		}
		selectAllBox.setChecked(false);
		selectAllBox.setText("全选");
		selectedPosition = -1;
		setAdapter();
		if (items.isEmpty()) {
			app.dialHandler.sendEmptyMessage(3);
		} else {
			showGroup(0);
		}
	}

	private void setAdapter() {
		checkState = new MemoAdapter(context, items, editing, selectAllBox);
		checkState.setSelectedPosition(selectedPosition);
		listView.setAdapter(checkState);
	}

	private void showGroup(int position) {
		selectedPosition = position;
		checkState.setSelectedPosition(position);
		checkState.notifyDataSetInvalidated();
		Message message = Message.obtain();
		message.what = 1;
		message.obj = items.get(position);
		app.dialHandler.sendMessage(message);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showGroup(position);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.memo_bt_edit:
			// Shows or hides the check boxes, select-all and delete.
			editing = !editing;
			selectAllBox.setChecked(false);
			selectAllBox.setText("全选");
			selectAllBox.setVisibility(editing ? View.VISIBLE : View.GONE);
			confirmButton.setVisibility(editing ? View.VISIBLE : View.GONE);
			setAdapter();
			break;
		case R.id.memo_cb_selectall:
			boolean checked = selectAllBox.isChecked();
			for (int i = 0; i < items.size(); i++) {
				checkState.checkedStates.put(i, checked);
			}
			selectAllBox.setText(checked ? "全不选" : "全选");
			checkState.notifyDataSetChanged();
			break;
		case R.id.memo_bt_delete:
			dialog = new Dialog(context, R.style.myDialog);
			RelativeLayout dialogRoot = (RelativeLayout) View.inflate(context,
					R.layout.dialog_delete, null);
			dialogRoot.findViewById(R.id.delete_bt_cancle).setOnClickListener(this);
			dialogRoot.findViewById(R.id.delete_bt_ok).setOnClickListener(
					new MemoDeleteListener(this));
			dialog.setContentView(dialogRoot);
			dialog.show();
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER_HORIZONTAL);
			WindowManager.LayoutParams dialogLayout = window.getAttributes();
			dialogLayout.width = 428;
			dialogLayout.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(dialogLayout);
			break;
		case R.id.delete_bt_cancle:
			dialog.cancel();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		listView = null;
		super.onDestroy();
	}
}
