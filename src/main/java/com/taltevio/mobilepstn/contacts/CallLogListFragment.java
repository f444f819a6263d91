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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.taltevio.mobilepstn.activities.HoldCall_activity;
import com.taltevio.mobilepstn.adapter.CheckableCallLogAdapter;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.RecordStore;
import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.padmobilepstn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Left pane of the call log screen. It lists the call groups newest first, sends the tapped group
 * to CallLogDetailFragment through importHandler and deletes the ticked groups. Message 0 on
 * lookupHandler reloads the list and shows its first group.
 */
public final class CallLogListFragment extends TwoPaneFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	ListView listView;
	private CheckBox selectAllBox;
	private View deleteButton;
	private Dialog deleteDialog;
	private CheckableCallLogAdapter adapter;
	private List<CallRecord> records;
	private RecordStore callLogDao;
	private MyApplication app;
	private Context context;
	private boolean editing;
	private int focusedPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.calllog_left_activity, null);
		listView = (ListView) rootView.findViewById(R.id.calllog_lv_list);
		selectAllBox = (CheckBox) rootView.findViewById(R.id.calllog_cb_selectall);
		deleteButton = rootView.findViewById(R.id.calllog_bt_delete);
		rootView.findViewById(R.id.calllog_bt_edit).setOnClickListener(this);
		selectAllBox.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		context = getActivity();
		app = (MyApplication) getActivity().getApplication();
		callLogDao = RecordStore.getInstance(context);

		app.lookupHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// listView is null after onDestroy, so late messages are dropped.
				if (message.what == 0 && listView != null) {
					reload();
				}
			}
		};
		// Loaded through the handler, so the detail pane has set importHandler by then.
		app.lookupHandler.sendEmptyMessage(0);
		return rootView;
	}

	/**
	 * Reads the groups with their photos, newest first, and shows the first one in the detail.
	 */
	void reload() {
		records = callLogDao.getAllRecords();
		for (CallRecord record : records) {
			record.setPhoto(callLogDao.getRecordData(record.getId()));
		}
		// The comparator never uses its fragment.
		Collections.sort(records, new CallLogComparator(null));
		selectAllBox.setChecked(false);
		selectAllBox.setText("全选");
		focusedPosition = -1;
		setAdapter();
		if (records.isEmpty()) {
			app.importHandler.sendEmptyMessage(2);
		} else {
			showRecord(0);
		}
	}

	private void setAdapter() {
		adapter = new CheckableCallLogAdapter(context, records, editing, selectAllBox, listView);
		adapter.setFocusedPosition(focusedPosition);
		listView.setAdapter(adapter);
	}

	private void showRecord(int position) {
		focusedPosition = position;
		adapter.setFocusedPosition(position);
		adapter.notifyDataSetInvalidated();
		Message message = Message.obtain();
		message.what = 1;
		message.obj = records.get(position);
		app.importHandler.sendMessage(message);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showRecord(position);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.calllog_bt_edit:
			// Shows or hides the check boxes, select-all and delete.
			editing = !editing;
			selectAllBox.setChecked(false);
			selectAllBox.setText("全选");
			selectAllBox.setVisibility(editing ? View.VISIBLE : View.GONE);
			deleteButton.setVisibility(editing ? View.VISIBLE : View.GONE);
			setAdapter();
			break;
		case R.id.calllog_cb_selectall:
			boolean checked = selectAllBox.isChecked();
			for (int i = 0; i < records.size(); i++) {
				adapter.checkedStates.put(i, checked);
			}
			selectAllBox.setText(checked ? "全不选" : "全选");
			adapter.notifyDataSetChanged();
			break;
		case R.id.calllog_bt_delete:
			deleteDialog = new Dialog(context, R.style.myDialog);
			RelativeLayout dialogRoot = (RelativeLayout) View.inflate(context,
					R.layout.dialog_delete, null);
			dialogRoot.findViewById(R.id.delete_bt_cancle).setOnClickListener(this);
			dialogRoot.findViewById(R.id.delete_bt_ok).setOnClickListener(this);
			deleteDialog.setContentView(dialogRoot);
			deleteDialog.show();
			Window window = deleteDialog.getWindow();
			window.setGravity(Gravity.CENTER_HORIZONTAL);
			WindowManager.LayoutParams dialogLayout = window.getAttributes();
			dialogLayout.width = 428;
			dialogLayout.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(dialogLayout);
			break;
		case R.id.delete_bt_cancle:
			deleteDialog.cancel();
			break;
		case R.id.delete_bt_ok:
			deleteDialog.cancel();
			// As in the detail pane: nothing is deleted when free space is low.
			if (HoldCall_activity.getSystemFreeSpace() < HoldCall_activity.minFreeSpaceMb) {
				app.importHandler.sendEmptyMessage(3);
				break;
			}
			ArrayList<CallRecord> selected = new ArrayList<CallRecord>();
			for (int i = 0; i < records.size(); i++) {
				if (adapter.checkedStates.get(i).booleanValue()) {
					selected.add(records.get(i));
				}
			}
			callLogDao.saveRecords(selected);
			// The dial pad's recent list reloads as after a single delete.
			MyApplication.muted = true;
			app.networkHandler.sendEmptyMessage(0);
			reload();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if ((deleteDialog != null) && (deleteDialog.isShowing())) {
			deleteDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		listView = null;
		super.onDestroy();
	}
}
