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
	private final Address listener;

	ExistingAddressDismissListener(ExistingAddressSpinnerListener spinnerListener, Spinner spinner, Address listener)
	{
		owner = spinnerListener;
		this.spinner = spinner;
		this.listener = listener;
	}

	public final void onCancel(DialogInterface dialoginterface)
	{
		// Same reset as the cancel button: first item and type 1, so no custom choice is kept.
		spinner.setSelection(0);
		listener.setType(1);
	}
}
