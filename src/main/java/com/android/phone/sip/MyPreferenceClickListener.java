/*
 * Click handler for a preference row on HandsetRegActivity; it keeps a reference to the activity
 * and performs no action of its own.
 */
package com.android.phone.sip;

import android.preference.Preference;

final class MyPreferenceClickListener
    implements Preference.OnPreferenceClickListener
{
    final HandsetRegActivity activity;

    MyPreferenceClickListener(HandsetRegActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The status row: StatusReceiver writes the registered handsets into its summary. The code
     * names no command for a click, so none is sent.
     */
    public final boolean onPreferenceClick(Preference preference)
    {
        // Returning false reports the click as not handled, so the preference's default click
        // behaviour still runs.
        return false;
    }
}
