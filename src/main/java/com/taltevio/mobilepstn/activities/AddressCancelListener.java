/*
 * Cancel-button handler for the custom-label dialog that AddressSpinnerListener opens for an
 * Address; it undoes the custom choice and closes the dialog.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.taltevio.mobilepstn.model.Address;

final class AddressCancelListener implements
		android.view.View.OnClickListener {
	 final AddressSpinnerListener parent;
	private final Spinner spinner;
	private final Address entry;
	private final AlertDialog dialog;

	AddressCancelListener(AddressSpinnerListener spinnerListener,
			Spinner spinner1, Address address, AlertDialog dialog1) {
		parent = spinnerListener;
		spinner=spinner1;
		entry=address;
		dialog=dialog1;
	}

	public final void onClick(View view) {
		// Position 0 and type 1 match the fixed-type branch of AddressSpinnerListener, which
		// stores position plus one (0 + 1).
		spinner.setSelection(0);
		entry.setType(1);
		dialog.dismiss();
	}
}
