/*
 * Keeps a LabeledValue's number in step with its edit field. After each change, the field's whole
 * current text is written with setNumber. The before-change and during-change callbacks do
 * nothing.
 */
package com.taltevio.mobilepstn.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.taltevio.mobilepstn.model.LabeledValue;

final class ModifyEntryWatcher implements TextWatcher {
	final ModifyActivity activity;
	private final LabeledValue entry;

	ModifyEntryWatcher(ModifyActivity modifyactivity, LabeledValue labeledvalue) {
		activity = modifyactivity;
		entry = labeledvalue;
	}

	public final void afterTextChanged(Editable editable) {
		entry.setNumber(editable.toString());
	}

	public final void beforeTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}
}
