/*
 * Deletes one mail row when its remove button is tapped. The view leaves the container, its item
 * leaves the mail list, and both mail counters drop by one.
 */
package com.taltevio.mobilepstn.activities;

import android.view.View;
import com.taltevio.mobilepstn.model.LabeledValue;

final class RemoveRowClickListener
	implements android.view.View.OnClickListener
{

	final ModifyActivity owner;
	private final View row;
	private final LabeledValue item;

	RemoveRowClickListener(ModifyActivity modifyactivity, View row, LabeledValue item)
	{
		owner = modifyactivity;
		this.row = row;
		this.item = item;
	}

	public final void onClick(View view)
	{
		owner.mailContainer.removeView(row);
		owner.mails.remove(item);
		owner.mailCount = owner.mailCount - 1;
		owner.mailSlots = owner.mailSlots - 1;
	}
}
