/*
 * Binds the transfer list the same way the talkback list is bound. It shows each name untrimmed at
 * size 25 and keeps its own static progressBars. The two adapters therefore never share progress
 * state, and this list covers only rows bound since this class was last constructed.
 */
package com.taltevio.mobilepstn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltevio.mobilepstn.model.HandsetEntry;
import com.taltevio.padmobilepstn.R;

import java.util.ArrayList;

/**
 * Lists handsets by name and records the ProgressBar of each bound row by its position.
 */
public final class TransferHandsetAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<HandsetEntry> handsets;

	/**
	 * Shared by all instances and replaced by each new adapter. Index i holds the ProgressBar of
	 * the view last bound to position i.
	 */
	public static ArrayList<ProgressBar> progressBars;

	public TransferHandsetAdapter(Context context, ArrayList<HandsetEntry> handsets) {
		this.context = context;
		this.handsets = handsets;

		progressBars = new ArrayList<ProgressBar>();
	}

	@Override
	public final int getCount() {
		return handsets.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	/**
	 * getItem is always null and every id is 0, so callers look handsets up by position in their
	 * own list.
	 */
	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(context, R.layout.hold_called_handset_list_item,
					null);
		}
		TextView textView = (TextView) view
				.findViewById(R.id.hold_call_handset_list_tv);
		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.tv_handset_progressBar);

		// A position already seen has its entry replaced, and a new position is stored at its
		// index; positions not bound yet hold null until their row is bound. A row recycled from
		// another position leaves that position empty and hides the progress it showed there.
		int left = progressBars.indexOf(progressBar);
		// Example: a view bound first at position 0 and now recycled for position 5 is found at
		// index 0. Index 0 becomes null and the bar is hidden before it is stored at index 5.
		if (left >= 0 && left != position) {
			progressBars.set(left, null);
			progressBar.setVisibility(View.GONE);
		}
		while (progressBars.size() < position) {
			progressBars.add(null);
		}
		if (position < progressBars.size()) {
			progressBars.set(position, progressBar);
		} else {
			progressBars.add(progressBar);
		}
		textView.setText(handsets.get(position).getName());
		// Size is in scaled pixels, the unit setTextSize(float) uses.
		textView.setTextSize(25);
		return view;
	}
}
