/*
 * Turns a tap on a phone row into a dial request posted to the application's message handler. The
 * request is built from the row's number and from the fragment's contact and photo as they stand
 * at click time.
 */
package com.taltevio.mobilepstn.contacts;

import android.os.Message;
import android.view.View;

import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.utils.ClickGuard;

import java.util.HashMap;
import java.util.Map;

final class DialClickListener implements View.OnClickListener {
    private final String number;
    final ContactDetailFragment fragment;
    DialClickListener(ContactDetailFragment fragment, String number) {
        this.fragment = fragment;
        this.number =number;
    }
    @Override
    public void onClick(View v) {
        if (ClickGuard.isRapidClick()) {
            return;
        }
        MainActivity.refreshValue = 1;
        Message message = fragment.app.messageHandler.obtainMessage();
        Map<String, Object> dialMap = new HashMap<String, Object>();
        dialMap.put("number", this.number);
        dialMap.put("name", fragment.contact.getName());
        // The static photo belongs to whichever contact was shown last, and is null after
        // onDestroy.
        dialMap.put("photo", ContactDetailFragment.photo);
        dialMap.put("contactId", fragment.contact.getId());
        message.what = 1001;
        message.obj = dialMap;
        fragment.app.messageHandler.sendMessage(message);
        // sendMessage only enqueues, so this flag is cleared before the request is handled.
        MyApplication.callInProgress = false;
    }
}
