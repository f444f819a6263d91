/*
 * TextWatcher that ModifyActivity attaches to a phone row's number field. Only afterTextChanged
 * acts, writing into the shared PhoneEntry.
 */
package com.taltevio.mobilepstn.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.taltevio.mobilepstn.model.PhoneEntry;

/**
 * After every edit the whole field text goes into the entry's number. Clearing the field stores an
 * empty string, not null.
 */
final class PhoneNumberWatcher implements TextWatcher {
	final ModifyActivity activity;
	private final PhoneEntry entry;

	PhoneNumberWatcher(ModifyActivity modifyactivity, PhoneEntry phoneentry) {
		activity = modifyactivity;
		entry = phoneentry;
	}

	public final void afterTextChanged(Editable editable) {
		entry.setNumber(editable.toString());

	}

	/**
	 * Before and during a change nothing is stored; the entry waits for the settled text.
	 */
	public final void beforeTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}
}
