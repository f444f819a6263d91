/*
 * Cancel listener for the mail custom-name dialog. It runs on a cancel such as the back key, which
 * the buttons avoid by dismissing, and undoes the custom pick on the shared spinner and
 * LabeledValue.
 */
package com.taltevio.mobilepstn.activities;

import android.content.DialogInterface;
import android.widget.Spinner;
import com.taltevio.mobilepstn.model.LabeledValue;

/**
 * Back-key cancel of the custom-name dialog for a mail entry.
 */
final class ExistingMailDismissListener
	implements android.content.DialogInterface.OnCancelListener
{

	final SpinnerItemSelectedListener owner;
	private final Spinner spinner;
	private final LabeledValue entry;

	ExistingMailDismissListener(SpinnerItemSelectedListener spinneritemselectedlistener, Spinner spinner, LabeledValue entry)
	{
		owner = spinneritemselectedlistener;
		this.spinner = spinner;
		this.entry = entry;
	}

	public final void onCancel(DialogInterface dialoginterface)
	{
		// Same reset as the cancel button: first item and type 1.
		spinner.setSelection(0);
		// Type 1 is the value for the first item, so the LabeledValue agrees with the reset
		// spinner.
		entry.setType(1);
	}
}
