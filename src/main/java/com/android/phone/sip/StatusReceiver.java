/*
 * Receives handset status broadcasts and keeps HandsetRegActivity's list of registered handsets
 * and its status row in step with them. Each status first drops the handset from handsetIds and
 * adds it back only when it is registered. The receiver then rebuilds the row's summary from
 * handsetIds and the display texts in handsetItems.
 */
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
     * A status names a handset (1 to 3) with the extras this screen sends: "CmdType" 0 when it is
     * registered, 1 when it is unregistered, and "HandsetId". handsetIds keeps the registered
     * handsets, and the "my_preference" row lists them.
     */
    public final void onReceive(Context context, Intent intent)
    {
        // A status without HandsetId reads as 0, fails the range check below and is ignored.
        Integer id = intent.getIntExtra("HandsetId", 0);
        if (id < 1 || id > this.activity.handsetItems.size())
            return;
        this.activity.handsetIds.remove(id);
        // Removing before adding means a repeated registered status still lists the handset once.
        // A status without CmdType reads as 0 and counts as registered.
        if (intent.getIntExtra("CmdType", 0) == 0)
            this.activity.handsetIds.add(id);
        StringBuilder summary = new StringBuilder();
        for (int i = 0; i < this.activity.handsetIds.size(); i++)
        {
            if (summary.length() > 0)
                summary.append(", ");
            // Ids are 1-based and handsetItems is 0-based, so id 2 shows the "text" of item 1.
            summary.append(this.activity.handsetItems.get(this.activity.handsetIds.get(i) - 1).get("text"));
        }
        this.activity.findPreference("my_preference").setSummary(summary.toString());
    }
}
