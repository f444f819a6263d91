package com.taltevio.mobilepstn.activities;

import android.text.Editable;
import com.taltevio.mobilepstn.model.PhoneEntry;

/**
 * Keeps the phone entry's number equal to the field's full text.
 */
final class ExistingPhoneNumberWatcher implements android.text.TextWatcher
{
	final ModifyActivity owner;
	private final PhoneEntry listener;

	ExistingPhoneNumberWatcher(ModifyActivity modifyactivity, PhoneEntry listener)
	{
		owner = modifyactivity;
		this.listener = listener;
	}

	/**
	 * Runs after every edit, so the entry always holds the latest text, including an empty string.
	 */
	public final void afterTextChanged(Editable editable)
	{
		listener.setNumber(editable.toString());
	}

	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}
}
