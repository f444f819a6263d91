/*
 * TextWatcher for the new-contact screen's city field, bound to one Address. Only afterTextChanged
 * writes; the activity reference is stored, and the two other callbacks are empty.
 */
package com.taltevio.mobilepstn.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.taltevio.mobilepstn.model.Address;

/**
 * Copies the field text into the Address city after every edit. Clearing the field stores an
 * empty string.
 */
final class NewContactCityTextWatcher implements TextWatcher {
    private final Address target;
    /*package*/ final NewContact_activity activity;

    NewContactCityTextWatcher(NewContact_activity activity, Address target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // toString hands the Address a snapshot String, which the next edit replaces.
        target.setCity(s.toString());
    }
}
