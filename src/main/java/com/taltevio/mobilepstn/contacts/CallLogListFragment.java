/*
 * Drives the left call-log pane through shared handlers on the application object. It installs
 * lookupHandler so any screen can ask it to reload, and sends either the chosen group or an empty
 * signal to importHandler for the detail pane. Each reload builds new records and a new adapter,
 * resets the select-all box and then selects the first group. Ticks live in the adapter's
 * checkedStates, keyed by list index, so every reload loses them.
 */
package com.taltevio.mobilepstn.contacts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.taltevio.mobilepstn.adapter.CheckableCallLogAdapter;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.RecordStore;
import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.padmobilepstn.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Left pane of the call log screen. It lists the call groups newest first and sends the tapped
 * group to CallLogDetailFragment through importHandler. The ticked groups can be deleted.
 * Message 0 on lookupHandler reloads the list.
 */
public final class CallLogListFragment extends TwoPaneFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private CheckBox selectAllBox;
	private View deleteButton;
	private CheckableCallLogAdapter adapter;
	private ArrayList<CallRecord> records;
	private RecordStore callLogDao;
	private MyApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.calllog_left_activity, null);
		listView = (ListView) rootView.findViewById(R.id.calllog_lv_list);
		selectAllBox = (CheckBox) rootView.findViewById(R.id.calllog_cb_selectall);
		deleteButton = rootView.findViewById(R.id.calllog_bt_delete);
		listView.setOnItemClickListener(this);
		selectAllBox.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		app = (MyApplication) getActivity().getApplication();
		callLogDao = RecordStore.getInstance(getActivity());
		app.lookupHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// listView is null after onDestroy, so late messages are dropped.
				if (message.what == 0 && listView != null) {
					loadCallLogs();
				}
			}
		};
		// Posted, so that the detail pane has set importHandler when the first group is sent.
		app.lookupHandler.sendEmptyMessage(0);
		return rootView;
	}

	/** Reads the groups with their photos, newest first, and shows the first one in the detail. */
	void loadCallLogs() {
		// Each record's photo comes from a separate getRecordData call by its id, so a reload
		// makes one extra call per group.
		records = callLogDao.getAllRecords();
		for (CallRecord record : records) {
			record.setPhoto(callLogDao.getRecordData(record.getId()));
		}
		Collections.sort(records, new CallLogComparator(null));
		selectAllBox.setChecked(false);
		selectAllBox.setText("全选");
		adapter = new CheckableCallLogAdapter(getActivity(), records, true, selectAllBox, listView);
		listView.setAdapter(adapter);
		// Message 2 is sent when there is nothing to show. Otherwise the first row is selected as
		// if tapped, which also focuses it in the adapter.
		if (records.isEmpty()) {
			app.importHandler.sendEmptyMessage(2);
		} else {
			onItemClick(listView, null, 0, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Marks the row as focused and redraws the list, then sends the group as message 1 with
		// the CallRecord itself in obj.
		adapter.setFocusedPosition(position);
		adapter.notifyDataSetInvalidated();
		Message message = Message.obtain();
		message.what = 1;
		message.obj = records.get(position);
		app.importHandler.sendMessage(message);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.calllog_cb_selectall:
			// Copies the box's new state to every index, so after a tap all rows match the box.
			for (int i = 0; i < records.size(); i++) {
				adapter.checkedStates.put(i, selectAllBox.isChecked());
			}
			selectAllBox.setText(selectAllBox.isChecked() ? "全不选" : "全选");
			adapter.notifyDataSetChanged();
			break;
		case R.id.calllog_bt_delete:
			// Ticked groups are collected by index and deleted in one call. An empty selection
			// still goes through the delete and the reload.
			ArrayList<CallRecord> ticked = new ArrayList<CallRecord>();
			for (int i = 0; i < records.size(); i++) {
				if (adapter.checkedStates.get(i)) {
					ticked.add(records.get(i));
				}
			}
			callLogDao.deleteRecords(ticked);
			// The dial pad's recent calls reload, as after deleting one group in the detail.
			MyApplication.muted = true;
			app.networkHandler.sendEmptyMessage(0);
			loadCallLogs();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// lookupHandler stays installed on the application after this point and keeps receiving
		// messages, so this null is its only guard.
		listView = null;
		super.onDestroy();
	}
}
