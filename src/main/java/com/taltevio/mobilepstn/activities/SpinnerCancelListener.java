/*
 * Resets a phone row when its dialog is cancelled. The spinner returns to position 0 and the entry
 * gets type 1, matching the position-to-type rule i + 1 used for spinner picks.
 */
package com.taltevio.mobilepstn.activities;

import android.content.DialogInterface;
import android.widget.Spinner;
import com.taltevio.mobilepstn.model.PhoneEntry;

final class SpinnerCancelListener
	implements android.content.DialogInterface.OnCancelListener
{

	final PhoneSpinnerListener host;
	private final Spinner spinner;
	private final PhoneEntry entry;

	SpinnerCancelListener(PhoneSpinnerListener spinnerListener, Spinner spinner, PhoneEntry entry)
	{
		host = spinnerListener;
		this.spinner = spinner;
		this.entry = entry;
	}

	public final void onCancel(DialogInterface dialoginterface)
	{
		spinner.setSelection(0);
		entry.setType(1);
	}
}
