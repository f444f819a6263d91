/*
 * Click handler for a phone row's remove control in ModifyActivity. It detaches the row's view
 * from phoneContainer and drops that row's PhoneEntry from the activity's phones list.
 */
package com.taltevio.mobilepstn.activities;

import android.view.View;

import com.taltevio.mobilepstn.model.PhoneEntry;

final class PhoneRemoveListener implements
		android.view.View.OnClickListener {
	final ModifyActivity activity;
	private final View view;
	private final PhoneEntry entry;

	PhoneRemoveListener(ModifyActivity modifyactivity, View view1,
			PhoneEntry phoneentry) {
		activity = modifyactivity;
		view = view1;
		entry = phoneentry;
	}

	/**
	 * Removes the row and its PhoneEntry, and decrements phoneCount and phoneSlots together so
	 * both stay in step with phones.
	 */
	public final void onClick(View view1) {
		activity.phoneContainer.removeView(view);
		// The entry is removed by object, so the PhoneEntry bound to this row goes even when rows
		// above it were removed first.
		activity.phones.remove(entry);
		activity.phoneCount = activity.phoneCount - 1;
		activity.phoneSlots = activity.phoneSlots - 1;
	}
}
