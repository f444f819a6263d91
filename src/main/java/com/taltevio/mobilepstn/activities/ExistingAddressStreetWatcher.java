/*
 * TextWatcher that ModifyActivity attaches to an existing address's street field. afterTextChanged
 * writes into the shared Address, and the other two callbacks do nothing.
 */
package com.taltevio.mobilepstn.activities;

import android.text.Editable;
import com.taltevio.mobilepstn.model.Address;

/**
 * Keeps the address street equal to the field's full text.
 */
final class ExistingAddressStreetWatcher implements android.text.TextWatcher
{

	final ModifyActivity owner;
	private final Address entry;

	ExistingAddressStreetWatcher(ModifyActivity modifyactivity, Address entry)
	{
		owner = modifyactivity;
		this.entry = entry;
	}

	/**
	 * Runs after every edit, so the address always holds the latest text, including empty.
	 */
	public final void afterTextChanged(Editable editable)
	{
		entry.setStreet(editable.toString());
	}

	/**
	 * Mid-edit callbacks are ignored, so the Address only ever receives settled text.
	 */
	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}
}
