/*
 * Deletes one phone row when its remove button is tapped. The row view leaves the container, its
 * entry leaves the activity's phone list, and both phone counters drop by one.
 */
package com.taltevio.mobilepstn.activities;

import android.view.View;
import com.taltevio.mobilepstn.model.PhoneEntry;

final class RemoveEntryRowClickListener
	implements android.view.View.OnClickListener
{

	final ModifyActivity owner;
	private final View row;
	private final PhoneEntry item;

	RemoveEntryRowClickListener(ModifyActivity modifyactivity, View row, PhoneEntry item)
	{
		owner = modifyactivity;
		this.row = row;
		this.item = item;
	}

	public final void onClick(View view)
	{
		owner.phoneContainer.removeView(row);
		owner.phones.remove(item);
		owner.phoneCount = owner.phoneCount - 1;
		owner.phoneSlots = owner.phoneSlots - 1;
	}
}
