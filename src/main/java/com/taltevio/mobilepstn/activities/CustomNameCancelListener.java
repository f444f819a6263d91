/*
 * Cancel-button handler for the custom-name dialog opened by ContactSpinnerListener. It puts the
 * spinner back on position 0, resets the LabeledValue to type 1 and closes the dialog.
 */
package com.taltevio.mobilepstn.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.taltevio.mobilepstn.model.LabeledValue;

final class CustomNameCancelListener implements
		android.view.View.OnClickListener {
	 final ContactSpinnerListener parent;
	private final Spinner spinner;
	private final LabeledValue entry;
	private final AlertDialog dialog;

	CustomNameCancelListener(ContactSpinnerListener spinnerListener,
			Spinner spinner1,LabeledValue labeledvalue,AlertDialog dialog1) {
		parent = spinnerListener;
		spinner=spinner1;
		entry=labeledvalue;
		dialog=dialog1;
	}

	public final void onClick(View view) {
		// Type 1 is what the spinner's fixed branch stores for position 0, so the entry and the
		// spinner agree.
		spinner.setSelection(0);
		entry.setType(1);
		dialog.dismiss();
	}
}
