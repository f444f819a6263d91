/*
 * TextWatcher for ModifyActivity's street field, bound to one Address. Only afterTextChanged acts;
 * the other callbacks are empty.
 */
package com.taltevio.mobilepstn.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.taltevio.mobilepstn.model.Address;

/**
 * Keeps the Address street equal to the field text after every edit. An empty field stores an empty
 * string.
 */
final class AddressStreetWatcher implements TextWatcher {
	final ModifyActivity activity;
	private final Address entry;

	AddressStreetWatcher(ModifyActivity modifyactivity, Address address) {
		activity = modifyactivity;
		entry = address;
	}

	public final void afterTextChanged(Editable editable) {
		// toString stores a snapshot String, and each later edit overwrites it through this
		// callback.
		entry.setStreet(editable.toString());
	}

	/**
	 * Nothing is stored before or during a change, only after it.
	 */
	public final void beforeTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}
}
