/*
 * Hosts the call-log screen by placing CallLogListFragment in the left pane and a fresh
 * CallLogDetailFragment in the right pane through replaceFragments. It then inflates its layout
 * without attaching it to the container.
 */
package com.taltevio.mobilepstn.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevio.padmobilepstn.R;

public final class CallLogFragment extends TwoPaneFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		replaceFragments(
				R.id.calllog_left, new CallLogListFragment(), 
				R.id.calllog_right, new CallLogDetailFragment());
		
		return inflater.inflate(R.layout.calllog_fragment, container, false);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}
}
