/*
 * Keeps the entry's number equal to the field's text by copying the whole text after every edit;
 * the before and during callbacks do nothing.
 */
package com.taltevio.mobilepstn.activities;

import android.text.Editable;
import com.taltevio.mobilepstn.model.LabeledValue;

final class EntryTextWatcher implements android.text.TextWatcher
{

	final ModifyActivity owner;
	private final LabeledValue entry;

	EntryTextWatcher(ModifyActivity modifyactivity, LabeledValue entry)
	{
		owner = modifyactivity;
		this.entry = entry;
	}

	public final void afterTextChanged(Editable editable)
	{
		// Each change replaces the stored number, so an emptied field stores an empty string.
		entry.setNumber(editable.toString());
	}

	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}
}
