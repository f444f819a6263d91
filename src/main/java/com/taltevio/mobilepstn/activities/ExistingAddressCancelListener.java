/*
 * Click handler for the cancel button of the custom-name dialog that
 * ExistingAddressSpinnerListener opens. It undoes the custom pick on the shared spinner and
 * Address, then closes the dialog.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import com.taltevio.mobilepstn.model.Address;

/**
 * Cancel button of the custom-name dialog for an address.
 */
final class ExistingAddressCancelListener
	implements android.view.View.OnClickListener
{

	final ExistingAddressSpinnerListener owner;
	private final Spinner spinner;
	private final Address entry;
	private final AlertDialog dialog;

	ExistingAddressCancelListener(ExistingAddressSpinnerListener spinnerListener, Spinner spinner, Address entry, AlertDialog dialog)
	{
		owner = spinnerListener;
		this.spinner = spinner;
		this.entry = entry;
		this.dialog = dialog;
	}

	public final void onClick(View view)
	{
		// Reverts to the first item and type 1 before closing, so no custom choice is kept.
		spinner.setSelection(0);
		entry.setType(1);
		// dismiss(), unlike a cancel, does not run the dialog's cancel listener, so the reset
		// above has to be done here as well.
		dialog.dismiss();
	}
}
