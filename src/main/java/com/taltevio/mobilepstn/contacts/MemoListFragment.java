/*
 * Keeps the memo groups in items and builds a fresh MemoAdapter on each reload; tick state sits in
 * the adapter's checkedStates, keyed by list index. It publishes its handler as the application's
 * callHandler, so other screens reload it by sending 0 or 1. It reaches the detail pane only
 * through dialHandler. The delete dialog is kept in a field because its cancel button routes back
 * into onClick.
 */
package com.taltevio.mobilepstn.contacts;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.taltevio.mobilepstn.adapter.MemoAdapter;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.SegmentStore;
import com.taltevio.mobilepstn.model.MediaRecord;
import com.taltevio.padmobilepstn.R;

import java.util.List;

/**
 * Left pane of the memo screen: the memo groups, each with a check box. A tap sends the group to
 * MemoDetailFragment (dialHandler what=1); the delete button asks, then MemoDeleteListener deletes
 * the ticked groups. Its handler is callHandler: 0 and 1 reload the list and empty the grid (3 comes
 * after a 1 and needs nothing more), 4 shows the low-space toast through dialHandler.
 */
public final class MemoListFragment extends TwoPaneFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/** Set to false before a note opens (nothing reads it). */
	public static boolean enabled = true;
	/** Set when the dial pad's left pane is created (nothing reads it). */
	public static boolean refreshRequired;

	Dialog dialog;
	View confirmButton;
	List<MediaRecord> items;
	MemoAdapter adapter;
	SegmentStore segmentStore;
	EditText editText;
	Handler handler;
	private ListView listView;
	private CheckBox selectAll;
	private MyApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.memo_left_activity, null);
		listView = (ListView) rootView.findViewById(R.id.memo_lv_list);
		selectAll = (CheckBox) rootView.findViewById(R.id.memo_cb_selectall);
		confirmButton = rootView.findViewById(R.id.memo_bt_delete);
		editText = (EditText) rootView.findViewById(R.id.memo_et_search);
		listView.setOnItemClickListener(this);
		selectAll.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		app = (MyApplication) getActivity().getApplication();
		segmentStore = SegmentStore.getInstance(getActivity());
		// Messages other than 0, 1 and 4 are ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0 || msg.what == 1) {
					reload();
				} else if (msg.what == 4) {
					app.dialHandler.sendEmptyMessage(4);
				}
			}
		};
		// This replaces any earlier callHandler, so the most recently created memo pane gets these
		// messages. A confirmed contact delete also sends callHandler 1, which reloads this pane
		// while it holds the slot.
		app.callHandler = handler;
		// Sent rather than called: MemoDetailFragment sets dialHandler after this pane is created.
		handler.sendEmptyMessage(0);
		return rootView;
	}

	private void reload() {
		items = segmentStore.getAllSegments();
		for (MediaRecord item : items) {
			// The title holds the row's _id.
			item.setThumbnail(segmentStore.getSegmentData(item.getTitle()));
		}
		// A new adapter drops all ticks, which is why the select-all box is reset along with it.
		adapter = new MemoAdapter(getActivity(), items, true, selectAll);
		listView.setAdapter(adapter);
		selectAll.setChecked(false);
		selectAll.setText("全选");
		// No group is selected now.
		app.dialHandler.sendEmptyMessage(3);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetChanged();
		// obtainMessage(1, item) carries the tapped MediaRecord in obj of a what=1 message.
		app.dialHandler.sendMessage(app.dialHandler.obtainMessage(1, items.get(position)));
	}

	@Override
	public void onClick(View view) {
		if (view == selectAll) {
			for (int i = 0; i < items.size(); i++) {
				adapter.checkedStates.put(i, selectAll.isChecked());
			}
			selectAll.setText(selectAll.isChecked() ? "全不选" : "全选");
			adapter.notifyDataSetChanged();
		} else if (view == confirmButton) {
			// Each press builds a new dialog. Its cancel button uses this fragment as listener, so
			// that click lands in the final else branch.
			View dialogView = View.inflate(getActivity(), R.layout.dialog_delete, null);
			dialogView.findViewById(R.id.delete_bt_cancle).setOnClickListener(this);
			dialogView.findViewById(R.id.delete_bt_ok).setOnClickListener(new MemoDeleteListener(this));
			dialog = new Dialog(getActivity(), R.style.myDialog);
			dialog.setContentView(dialogView);
			dialog.show();
		} else {
			// Any other view arriving here is the dialog's cancel button, so the dialog field is
			// set by then.
			dialog.cancel();
		}
	}
}
