package com.taltevio.mobilepstn.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.taltevio.mobilepstn.model.PhoneEntry;

final class NewContactTextWatcher
    implements TextWatcher
{

    NewContactTextWatcher(NewContact_activity newcontact_activity, PhoneEntry phoneentry)
    {
        activity = newcontact_activity;
        item = phoneentry;
    }

    /**
     * Copies the whole text into the entry after every edit, so the entry always holds the field's
     * current number.
     */
    public final void afterTextChanged(Editable editable)
    {
        item.setNumber(editable.toString());
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    final NewContact_activity activity;
    private final PhoneEntry item;
}
