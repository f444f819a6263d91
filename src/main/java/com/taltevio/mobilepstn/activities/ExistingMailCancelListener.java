/*
 * Click handler for the cancel button of a mail entry's custom-name dialog, created by
 * SpinnerItemSelectedListener. It resets the shared spinner and LabeledValue, then closes the
 * dialog.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import com.taltevio.mobilepstn.model.LabeledValue;

/**
 * Cancel button of the custom-name dialog for a mail entry.
 */
final class ExistingMailCancelListener
	implements android.view.View.OnClickListener
{

	final SpinnerItemSelectedListener owner;
	private final Spinner spinner;
	private final LabeledValue entry;
	private final AlertDialog dialog;

	ExistingMailCancelListener(SpinnerItemSelectedListener spinneritemselectedlistener, Spinner spinner, LabeledValue entry, AlertDialog dialog)
	{
		owner = spinneritemselectedlistener;
		this.spinner = spinner;
		this.entry = entry;
		this.dialog = dialog;
	}

	public final void onClick(View view)
	{
		// Reverts to the first item and type 1 before closing, so no custom choice is kept.
		spinner.setSelection(0);
		entry.setType(1);
		// dismiss() does not run the dialog's cancel listener, so on the button path this class is
		// the only place the reset happens.
		dialog.dismiss();
	}
}
