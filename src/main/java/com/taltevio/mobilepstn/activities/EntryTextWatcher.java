package com.taltevio.mobilepstn.activities;

import android.text.Editable;
import com.taltevio.mobilepstn.model.LabeledValue;

/**
 * Keeps the mail entry's number equal to the field's full text.
 */
final class EntryTextWatcher implements android.text.TextWatcher
{

	final ModifyActivity owner;
	private final LabeledValue listener;

	EntryTextWatcher(ModifyActivity modifyactivity, LabeledValue listener)
	{
		owner = modifyactivity;
		this.listener = listener;
	}

	/**
	 * Runs after every edit, so the entry always holds the latest text, including empty.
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
