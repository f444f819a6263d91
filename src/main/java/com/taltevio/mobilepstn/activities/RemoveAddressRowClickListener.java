/*
 * Deletes one address row when its delete control is clicked. The row view, its Address and the
 * owner's two counters are removed in one step. Each listener is tied to a single row and item
 * when it is created.
 */
package com.taltevio.mobilepstn.activities;

import android.view.View;
import com.taltevio.mobilepstn.model.Address;

/**
 * Deletes one address row from both the screen and the data.
 */
final class RemoveAddressRowClickListener
	implements android.view.View.OnClickListener
{

	final ModifyActivity owner;
	private final View row;
	private final Address item;

	RemoveAddressRowClickListener(ModifyActivity modifyactivity, View row, Address address)
	{
		owner = modifyactivity;
		this.row = row;
		item = address;
	}

	/**
	 * The clicked view is ignored; the row given to the constructor is the one removed.
	 */
	public final void onClick(View view)
	{
		// The view, the list entry and both counters must change together, or the counts drift
		// from what is shown.
		owner.addressContainer.removeView(row);
		owner.addresses.remove(item);
		owner.addressCount = owner.addressCount - 1;
		owner.addressSlots = owner.addressSlots - 1;
	}
}
