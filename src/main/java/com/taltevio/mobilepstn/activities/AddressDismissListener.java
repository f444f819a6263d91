/*
 * Handles a cancel of the custom-label dialog, such as the back key. It does the same reset as the
 * cancel button but does not call dismiss, because a cancelled dialog is already closing.
 */
package com.taltevio.mobilepstn.activities;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.taltevio.mobilepstn.model.Address;

final class AddressDismissListener implements
		android.content.DialogInterface.OnCancelListener {
	 final AddressSpinnerListener parent;
	private final Spinner spinner;
	private final Address entry;

	AddressDismissListener(AddressSpinnerListener spinnerListener,
			Spinner spinner1, Address address) {
		parent = spinnerListener;
		spinner=spinner1;
		entry=address;
	}

	public final void onCancel(DialogInterface dialoginterface) {
		spinner.setSelection(0);
		entry.setType(1);
	}
}
