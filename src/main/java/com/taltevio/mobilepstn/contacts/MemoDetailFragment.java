/*
 * Shows the right-hand memo pane: a grid of segment names for one MediaRecord group. MemoHandler,
 * installed as the application's dialHandler, loads a group, reloads it, clears it or moves the
 * selection. MemoScrollListener appends further pages as the grid is scrolled to its end.
 */
package com.taltevio.mobilepstn.contacts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.taltevio.mobilepstn.adapter.RecordAdapter;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.SegmentStore;
import com.taltevio.mobilepstn.model.MediaRecord;
import com.taltevio.padmobilepstn.R;

import java.util.ArrayList;
import java.util.List;

public final class MemoDetailFragment extends TwoPaneFragment {
	private android.support.v4.app.FragmentManager fragmentManager;

	int scrollPosition = 0;
	MyApplication app;
	SegmentStore memoDao;
	GridView gridView;
	/**
	 * Backs memoAdapter and starts empty, so MemoScrollListener can read its size before any group
	 * is loaded.
	 */
	List<String> memoList;
	/**
	 * Holds a page fetched by MemoScrollListener. It is emptied once the page has been copied into
	 * memoList.
	 */
	ArrayList<String> memoNames;
	/**
	 * Null until message 1 supplies a group, and null again after message 3.
	 */
	MediaRecord currentGroup;
	Context context;
	/**
	 * Passed to each new RecordAdapter. Nothing here assigns a non-null value.
	 */
	String keyword = null;
	RecordAdapter memoAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.fragmentManager = getFragmentManager();
		this.context = getActivity();
		app = (MyApplication) getActivity().getApplication();

		View rootView = inflater.inflate(R.layout.memo_detail_activity, null);

		gridView = (GridView) rootView.findViewById(R.id.memo_gridView);

		memoList = new ArrayList();

		memoDao = SegmentStore.getInstance(getActivity());

		gridView.setOnScrollListener(new MemoScrollListener(this));

		// Messages sent to app.dialHandler reach this fragment from here on.
		app.dialHandler = new MemoHandler(this);

		return rootView;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public void onStop() {
		// memoAdapter exists only after a handler message has built one, so each link is checked
		// before its delete dialog is dismissed.
		if (memoAdapter != null && memoAdapter.deleteDialog != null
				&& memoAdapter.deleteDialog.isShowing()) {
			memoAdapter.deleteDialog.dismiss();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// With gridView null, MemoHandler skips messages 1, 2, 3 and 5.
		gridView = null;
		if (memoList!=null)
		{
		  
		  memoList.clear();
		  memoList= null;
		}
		if(memoNames!=null)
              {
                   memoNames.clear();
                   memoNames=null;
               }	
		memoDao = null;
		keyword = null;
		memoAdapter = null;
		context = null;
		fragmentManager = null;
		currentGroup = null;
		super.onDestroy();
	}
}
