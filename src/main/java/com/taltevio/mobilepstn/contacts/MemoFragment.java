package com.taltevio.mobilepstn.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevio.padmobilepstn.R;

/**
 * Container for the memo screen. It places MemoListFragment on the left and MemoDetailFragment on the
 * right.
 */
public final class MemoFragment extends TwoPaneFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// New child instances are created every time the view is built.
		replaceFragments(
				R.id.memo_left, new MemoListFragment(), 
				R.id.memo_right, new  MemoDetailFragment() );
		
		return inflater.inflate(R.layout.memo_fragment, container, false);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
