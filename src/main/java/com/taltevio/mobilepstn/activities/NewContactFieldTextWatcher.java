/*
 * Keeps a LabeledValue's number in step with an edit field: after each change, the field's whole
 * current text is copied into it.
 */
package com.taltevio.mobilepstn.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.taltevio.mobilepstn.model.LabeledValue;

final class NewContactFieldTextWatcher implements TextWatcher {
    private final LabeledValue target;
    /*package*/ final NewContact_activity activity;

    NewContactFieldTextWatcher(NewContact_activity activity, LabeledValue target) {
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
        // Copies the full text, not the changed span, so an emptied field stores an empty string.
        target.setNumber(s.toString());
    }
}
