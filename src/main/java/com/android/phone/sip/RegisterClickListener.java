/*
 * Sends the handset register command as a broadcast when the register preference is clicked,
 * through the activity it was built with.
 */
package com.android.phone.sip;

import android.content.Intent;
import android.preference.Preference;
import android.util.Log;

final class RegisterClickListener
    implements Preference.OnPreferenceClickListener
{
    final HandsetRegActivity activity;

    RegisterClickListener(HandsetRegActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceClick(Preference preference)
    {
		Log.e("HandsetRegActivity", "register is click!!!!!");
        Intent intent = new Intent();
        intent.setAction("com.android.phone.HandsetRegister");
        // CmdType 0 marks this broadcast as the register command.
        intent.putExtra("CmdType", 0);
        this.activity.sendBroadcast(intent);
        // Returning false leaves the click unhandled, so the preference's default click handling
        // still runs.
        return false;
    }
}
