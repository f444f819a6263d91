/*
 * Removes one mail row. The row's view leaves mailContainer and its LabeledValue leaves the mails
 * list. mailCount and mailSlots are each lowered by one, so both counters follow the rows that
 * remain.
 */
package com.taltevio.mobilepstn.activities;

import android.view.View;

import com.taltevio.mobilepstn.model.LabeledValue;

final class ModifyRemoveListener implements android.view.View.OnClickListener {

	final ModifyActivity activity;
	private final View view;
	private final LabeledValue entry;

	ModifyRemoveListener(ModifyActivity modifyactivity, View view1, LabeledValue labeledvalue) {
		activity = modifyactivity;
		view = view1;
		entry = labeledvalue;
	}

	public final void onClick(View view1) {
		activity.mailContainer.removeView(view);
		activity.mails.remove(entry);
		activity.mailCount = activity.mailCount - 1;
		activity.mailSlots = activity.mailSlots - 1;
	}
}
