/*
 * Carries out list work for DialPadLeftFragment on the thread whose Looper it was created on,
 * which is the thread running onCreateView. Messages 0, 1 and 4 re-read EntryStore, drop records
 * whose number starts with two spaces and bind a new DialpadAdapter; 0 and 1 do this only under
 * MyApplication flags. Message 2 moves the focused row to a number, and message 3 stops playback.
 * The handler writes the fragment's fields directly and treats a null contactManager as a
 * destroyed fragment.
 */
package com.taltevio.mobilepstn.contacts;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taltevio.mobilepstn.adapter.DialpadAdapter;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.mobilepstn.utils.MiscUtils;

final class DialPadLeftHandler extends Handler {

    /**
     * Held strongly for as long as the handler lives, including after the fragment is destroyed.
     */
    final DialPadLeftFragment fragment;

    DialPadLeftHandler(DialPadLeftFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Message 0 acts only while muted is set and the fragment's store is still set. It
                // clears the flag, so a repeated message does nothing until the flag is set again.
                if (MyApplication.muted && fragment.contactManager != null) {
                    MyApplication.muted = false;
                    fragment.contacts = fragment.contactManager.getRecordList();
                    for (int i = 0; i < fragment.contacts.size(); i++) {
                        fragment.phoneNumber = fragment.contacts.get(i).getNumber();
                        if (fragment.phoneNumber.startsWith("  ")) {
                            fragment.contacts.remove(i);
                            i--;
                        }
                    }
                    fragment.adapter = new DialpadAdapter(fragment.context, fragment.contacts);
                    // A new adapter drops any focused row. listView is used without a check,
                    // relying on it being set whenever contactManager is.
                    fragment.listView.setAdapter(fragment.adapter);

                }
                break;

            case 1:
                // Unlike case 0, callInProgress is not cleared, so every message 1 during a call
                // reloads again.
                if (fragment.contactManager != null && MyApplication.callInProgress) {
                    fragment.contacts = fragment.contactManager.getRecordList();
                    for (int i = 0; i < fragment.contacts.size(); i++) {
                        fragment.phoneNumber = fragment.contacts.get(i).getNumber();
                        if (fragment.phoneNumber.startsWith("  ")) {
                            fragment.contacts.remove(i);
                            i--;
                        }
                    }
                    fragment.adapter = new DialpadAdapter(fragment.context, fragment.contacts);
                    fragment.listView.setAdapter(fragment.adapter);
                }
                break;

            case 2:
                // msg.obj must be a String or null. A null or empty value clears the focus to -1.
                // A released fragment (its store cleared) is left alone.
                if (fragment.contactManager == null)
                    break;
                String number = (String) msg.obj;
                Logger.debug("LISS", "  index= " + fragment.selectedIndex);
                if (TextUtils.isEmpty(number)) {
                    //不选中任何信息
                    Logger.debug("LISS", "number=null 不选中任何信息");
                    fragment.selectedIndex = -1;
                } else {
                    // Only -2 starts a search. A row set by a tap (0 or more) or -1 is applied as
                    // is below and then reset: after a tap on row 3, a message with "123"
                    // refocuses row 3.
                    if (fragment.selectedIndex == -2) {
                        Logger.debug("LISS", "index == -2 ");
                        if (null == fragment.contacts) {
                            // This reload keeps records whose number starts with two spaces,
                            // unlike the other cases.
                            fragment.contacts = fragment.contactManager.getRecordList();
                        }
                        // The first match focuses that row, resets to -2 and returns; each
                        // mismatch sets -1 first. For numbers ["10", "20"] and "20", i=0 gives -1
                        // and i=1 focuses row 1. No match leaves -1; an empty list leaves -2,
                        // which is then passed to setFocusedPosition.
                        for (int i = 0; i < fragment.contacts.size(); i++) {
                            Logger.debug("LISS", "号码相同，跳出判断 i= " + i);
                            String contactNum = fragment.contacts.get(i).getNumber();
                            if (number.equals(contactNum)) {
                                fragment.selectedIndex = i;
                                Logger.debug("LISS", "号码相同，跳出判断 index= " + fragment.selectedIndex);
                                fragment.adapter.setFocusedPosition(fragment.selectedIndex);
                                fragment.adapter.notifyDataSetInvalidated();
                                fragment.selectedIndex = -2;
                                return;
                            } else {
                                Logger.debug("LISS", "不选中任何信息" + fragment.selectedIndex);
                                fragment.selectedIndex = -1;
                                continue;
                            }
                        }
                    }
                }
                // An adapter made here is only stored, not set on listView.
                if (null == fragment.adapter) {
                    fragment.adapter = new DialpadAdapter(fragment.context, fragment.contacts);
                }
                fragment.adapter.setFocusedPosition(fragment.selectedIndex);
                fragment.adapter.notifyDataSetInvalidated();
                // Back to -2 so the next message 2 searches by number again.
                fragment.selectedIndex = -2;
                break;

            case 3:
                // Needs no fragment state, so it runs even after the fragment is destroyed.
                MiscUtils.stopPlayback();
                break;

            case 4:
                // There is no flag condition here. After a reload with listView null, the new list
                // and adapter are still stored but nothing is bound.
                if (fragment.contactManager != null) {
                    fragment.contacts = fragment.contactManager.getRecordList();
                    for (int i = 0; i < fragment.contacts.size(); i++) {
                        fragment.phoneNumber = fragment.contacts.get(i).getNumber();
                        if (fragment.phoneNumber.startsWith("  ")) {
                            fragment.contacts.remove(i);
                            i--;
                        }
                    }
                    fragment.adapter = new DialpadAdapter(fragment.context, fragment.contacts);
                    if (fragment.listView != null) {
                        fragment.listView.setAdapter(fragment.adapter);
                    }
                }

                break;
        }
    }
}
