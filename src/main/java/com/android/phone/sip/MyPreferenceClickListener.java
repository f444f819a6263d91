package com.android.phone.sip;

import android.content.Intent;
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
     * Sends HandsetRegister with CmdType 2 to ask which handsets are registered; the answer comes
     * back as RegisterQuery to StatusReceiver, which shows them on this row.
     */
    public final boolean onPreferenceClick(Preference preference)
    {
        Intent intent = new Intent();
        intent.setAction("com.android.phone.HandsetRegister");
        intent.putExtra("CmdType", 2);
        this.activity.sendBroadcast(intent);
        return false;
    }
}
