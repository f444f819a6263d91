/*
 * Cancel listener set on the address custom-name dialog by ExistingAddressSpinnerListener. It runs
 * only on a cancel such as the back key, never on the buttons' dismiss, and puts the shared
 * spinner and Address back to the first built-in choice.
 */
package com.taltevio.mobilepstn.activities;

import android.content.DialogInterface;
import android.widget.Spinner;
import com.taltevio.mobilepstn.model.Address;

/**
 * Back-key cancel of the custom-name dialog for an address.
 */
final class ExistingAddressDismissListener
	implements android.content.DialogInterface.OnCancelListener
{

	final ExistingAddressSpinnerListener owner;
	private final Spinner spinner;
	private final Address entry;

	ExistingAddressDismissListener(ExistingAddressSpinnerListener spinnerListener, Spinner spinner, Address entry)
	{
		owner = spinnerListener;
		this.spinner = spinner;
		this.entry = entry;
	}

	public final void onCancel(DialogInterface dialoginterface)
	{
		// Same reset as the cancel button: first item and type 1, so no custom choice is kept.
		spinner.setSelection(0);
		// Type 1 is the value the spinner listener gives position 0, so the entry and the reset
		// spinner agree.
		entry.setType(1);
	}
}
