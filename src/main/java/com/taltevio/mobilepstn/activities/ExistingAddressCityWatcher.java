/*
 * TextWatcher that ModifyActivity attaches to an existing address's city field. afterTextChanged
 * copies the field into the shared Address, and the other two callbacks do nothing.
 */
package com.taltevio.mobilepstn.activities;

import android.text.Editable;
import com.taltevio.mobilepstn.model.Address;

/**
 * Keeps the address city equal to the field's full text.
 */
final class ExistingAddressCityWatcher implements android.text.TextWatcher
{

	final ModifyActivity owner;
	private final Address entry;

	ExistingAddressCityWatcher(ModifyActivity modifyactivity, Address entry)
	{
		owner = modifyactivity;
		this.entry = entry;
	}

	/**
	 * Runs after every edit, so the address always holds the latest text, including empty.
	 */
	public final void afterTextChanged(Editable editable)
	{
		entry.setCity(editable.toString());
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
