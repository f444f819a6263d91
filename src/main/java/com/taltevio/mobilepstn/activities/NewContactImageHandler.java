/*
 * Handler that sets the activity's photoView to the contacts_big_photo drawable when it receives
 * message code 1; every other code is ignored.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Handler;
import android.os.Message;

import com.taltevio.padmobilepstn.R;

final class NewContactImageHandler extends Handler {
    /*package*/ final NewContact_activity activity;

    NewContactImageHandler(NewContact_activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Runs on the thread whose Looper the handler was bound to when it was constructed.
        switch (msg.what) {
            case 1:
                activity.photoView.setImageResource(R.drawable.contacts_big_photo);
                break;
            default:
                break;
        }
    }
}
