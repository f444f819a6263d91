package com.android.phone.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StatusReceiver extends BroadcastReceiver
{
    final HandsetRegActivity activity;

    StatusReceiver(HandsetRegActivity activity)
    {
        this.activity = activity;
    }

    /**
     * RegisterQuery (the answer to the query CmdType 2) and RegisterStatus (sent after a register
     * or unregister) both carry "HandsetIds", the numbers 1 to 3 of the handsets now registered.
     * They replace handsetIds, and the "my_preference" row lists those handsets.
     */
    public final void onReceive(Context context, Intent intent)
    {
        int[] ids = intent.getIntArrayExtra("HandsetIds");
        this.activity.handsetIds.clear();
        StringBuilder summary = new StringBuilder();
        for (int i = 0; ids != null && i < ids.length; i++)
        {
            if (ids[i] < 1 || ids[i] > this.activity.handsetItems.size())
                continue;
            this.activity.handsetIds.add(ids[i]);
            if (summary.length() > 0)
                summary.append(", ");
            summary.append(this.activity.handsetItems.get(ids[i] - 1).get("text"));
        }
        this.activity.findPreference("my_preference").setSummary(summary.toString());
    }
}
