/*
 * Lets the user unregister a handset. A preference click opens a list dialog built over the
 * activity's handsetItems, and picking a row broadcasts an unregister command for that handset.
 * The same object listens to both the preference and the dialog, so the chosen row reaches onClick
 * as its position.
 */
package com.android.phone.sip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.widget.SimpleAdapter;

final class UnregisterClickListener
    implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener
{
    final HandsetRegActivity activity;

    UnregisterClickListener(HandsetRegActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Asks which of the three handsets to remove; the rows are the activity's handsetItems.
     */
    public final boolean onPreferenceClick(Preference preference)
    {
        new AlertDialog.Builder(this.activity)
            .setTitle(preference.getTitle())
            .setAdapter(new SimpleAdapter(this.activity, this.activity.handsetItems,
                    android.R.layout.simple_list_item_1, new String[] { "text" },
                    new int[] { android.R.id.text1 }), this)
            .show();
        // Returning false leaves the click unconsumed, so the preference's own click handling
        // still runs after the dialog is shown.
        return false;
    }

    /**
     * Sends HandsetRegister with CmdType 1 and the chosen handset's number (1 to 3) as HandsetId.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent();
        intent.setAction("com.android.phone.HandsetRegister");
        intent.putExtra("CmdType", 1);
        // Dialog rows are 0-based and handset ids are 1-based, so tapping the second row sends
        // HandsetId 2.
        intent.putExtra("HandsetId", which + 1);
        this.activity.sendBroadcast(intent);
    }
}
