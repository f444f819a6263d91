/*
 * Loads contacts for the merge screen on a worker thread, then on the main thread sorts them,
 * binds a fresh adapter, starts photo loading and hooks the index bar to MergeLetterCallback.
 */
package com.taltevio.mobilepstn.activities;

import android.os.AsyncTask;

import com.taltevio.mobilepstn.adapter.ContactsAdapter;

final class LoadContactsTask extends AsyncTask<Object, Integer, Object> {
    final MergeActivity activity;

    LoadContactsTask(MergeActivity act) {
        activity = act;
    }

    @Override
    protected final Object doInBackground(Object... arg0) {
        activity.loadContacts();
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        activity.sortContacts(activity.contacts);
        activity.adapter = new ContactsAdapter(activity.getApplicationContext(), activity.contacts);
        activity.listView.setAdapter(activity.adapter);

        activity.loadPhotos(activity.contacts,activity.adapter);
        // The callback keeps this task to reach the activity's adapter, list, contacts and
        // handler.
        activity.alphabeticBar.setListener(new MergeLetterCallback(this));
        super.onPostExecute(result);
    }
}
