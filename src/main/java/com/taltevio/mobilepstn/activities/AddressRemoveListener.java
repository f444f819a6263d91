/*
 * Removes one address row. The row's view leaves the activity's address container and its Address
 * leaves the addresses list. addressCount and addressSlots are each lowered by one, so the
 * counters move together with the rows that remain.
 */
package com.taltevio.mobilepstn.activities;

import android.view.View;

import com.taltevio.mobilepstn.model.Address;

 final class AddressRemoveListener implements
		android.view.View.OnClickListener {

	final ModifyActivity activity;
	private final View view;
	private final Address entry;

	AddressRemoveListener(ModifyActivity modifyactivity, View view1, Address address1) {
		activity = modifyactivity;
		view = view1;
		entry = address1;
	}

	public final void onClick(View view1) {
		activity.addressContainer.removeView(view);
		activity.addresses.remove(entry);
		activity.addressCount = activity.addressCount - 1;
		activity.addressSlots = activity.addressSlots - 1;
	}

}
