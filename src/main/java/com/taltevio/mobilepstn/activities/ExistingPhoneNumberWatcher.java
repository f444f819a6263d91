/*
 * TextWatcher that ModifyActivity attaches to an existing phone row's number field.
 * afterTextChanged copies the text into the shared PhoneEntry, and the other two callbacks do
 * nothing.
 */
package com.taltevio.mobilepstn.activities;

import android.text.Editable;
import com.taltevio.mobilepstn.model.PhoneEntry;

/**
 * Keeps the phone entry's number equal to the field's full text.
 */
final class ExistingPhoneNumberWatcher implements android.text.TextWatcher
{
	final ModifyActivity owner;
	private final PhoneEntry entry;

	ExistingPhoneNumberWatcher(ModifyActivity modifyactivity, PhoneEntry entry)
	{
		owner = modifyactivity;
		this.entry = entry;
	}

	/**
	 * Runs after every edit, so the entry always holds the latest text, including an empty string.
	 */
	public final void afterTextChanged(Editable editable)
	{
		entry.setNumber(editable.toString());
	}

	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	/**
	 * Mid-edit callbacks are ignored, so the entry receives only the text as it stands after each
	 * change.
	 */
	public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}
}
