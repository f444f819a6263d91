/*
 * Hides the soft keyboard through the owning fragment's activity when the search box loses focus;
 * gaining focus does nothing.
 */
package com.taltevio.mobilepstn.contacts;

import android.view.View;

import com.taltevio.mobilepstn.utils.MiscUtils;

final class SearchFocusListener implements View.OnFocusChangeListener{
	final ContactLeftFragment owner;
	
	SearchFocusListener(ContactLeftFragment fragment) {
		super();
		owner=fragment;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		if(!hasFocus){
			MiscUtils.hideKeyboard(owner.getActivity(), view);
		}
		
	}
}
