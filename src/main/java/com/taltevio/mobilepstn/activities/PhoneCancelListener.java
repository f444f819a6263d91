/*
 * Click handler for the cancel button of the phone custom-name dialog that PhoneSpinnerListener
 * builds. It holds that listener's spinner, PhoneEntry and dialog.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.taltevio.mobilepstn.model.PhoneEntry;

final class PhoneCancelListener implements
		android.view.View.OnClickListener {
	 final PhoneSpinnerListener parent;
	private final Spinner spinner;
	private final PhoneEntry entry;
	private final AlertDialog dialog;

	PhoneCancelListener(PhoneSpinnerListener spinnerListener,
			Spinner spinner1, PhoneEntry phoneentry, AlertDialog dialog1) {
		parent = spinnerListener;
		spinner=spinner1;
		entry=phoneentry;
		dialog=dialog1;
	}

	/**
	 * Cancel reverts to position 0 and type 1, matching the spinner's position + 1 rule, then
	 * closes the dialog.
	 */
	public final void onClick(View view) {
		spinner.setSelection(0);
		entry.setType(1);
		// dismiss() does not run the dialog's SpinnerCancelListener, so the reset above is done
		// here explicitly.
		dialog.dismiss();
	}
}
