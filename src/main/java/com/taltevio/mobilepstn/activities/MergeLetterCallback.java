/*
 * Handles a letter picked on the merge screen's index bar: scrolls to that letter's first contact,
 * loads photos from contactStore for up to 20 entries either side, then sends the position to the
 * activity's handler.
 */
package com.taltevio.mobilepstn.activities;

import com.taltevio.mobilepstn.ui.ValueCallback;

final class MergeLetterCallback implements ValueCallback {
    final LoadContactsTask task;

    MergeLetterCallback(LoadContactsTask ta) {
        task = ta;
    }

    @Override
    public final void onValue(String value) {
        int result = task.activity.adapter.findPositionByLetter(value.charAt(0));
        // findPositionByLetter gives -1 when no contact matches; the list then does not move.
        if (result != -1) {
            task.activity.listView.setSelection(result);
        }

        /** 只加载所选位置前后20个联系人的头像 */
        if (result - 20 > 0) {
            if (task.activity.contacts.size() - result > 20) {
                for (int j = result - 20; j <= result + 20; j++) {
                    task.activity.contacts.get(j).setPhoto(
                            task.activity.contactStore.getEntryData(task.activity.contacts.get(j).getId()));
                }
            } else {
                for (int j = result - 20; j < task.activity.contacts.size(); j++) {
                    task.activity.contacts.get(j).setPhoto(
                            task.activity.contactStore.getEntryData(task.activity.contacts.get(j).getId()));
                }
            }
        } else {
            // Near the start the window begins at 0; result 5 loads 0 to 25.
            if (task.activity.contacts.size() > result + 20) {
                for (int i = 0; i <= result + 20; i++) {
                    task.activity.contacts.get(i).setPhoto(
                            task.activity.contactStore
                                    .getEntryData(task.activity.contacts.get(i).getId()));
                }
            } else {
                for (int i = 0; i < task.activity.contacts.size(); i++) {
                    task.activity.contacts.get(i).setPhoto(
                            task.activity.contactStore
                                    .getEntryData(task.activity.contacts.get(i).getId()));

                }
            }
        }
        // The position travels as message.what, including -1 when nothing matched.
        task.activity.handler.sendEmptyMessage(result);
    }
}
