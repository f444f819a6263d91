/*
 * Handles a cancel of the custom-name dialog, such as the back key. It resets the spinner to
 * position 0 and the LabeledValue to type 1, as the cancel button does, but leaves closing to the
 * dialog itself.
 */
package com.taltevio.mobilepstn.activities;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.taltevio.mobilepstn.model.LabeledValue;

final class CustomNameDismissListener implements
		android.content.DialogInterface.OnCancelListener {
	 final ContactSpinnerListener parent;
	private final Spinner spinner;
	private final LabeledValue entry;

	CustomNameDismissListener(ContactSpinnerListener spinnerListener,
			Spinner spinner1,LabeledValue labeledvalue) {
		parent = spinnerListener;
		spinner=spinner1;
		entry=labeledvalue;
	}

	public final void onCancel(DialogInterface dialoginterface) {
		spinner.setSelection(0);
		entry.setType(1);
	}
}
