/*
 * Loads contacts off the main thread, then on the main thread sorts them, binds a new
 * ContactsAdapter to the list, starts photo loading and wires the alphabetic bar to an
 * IndexScrollListener.
 */
package com.taltevio.mobilepstn.activities;

import android.os.AsyncTask;

import com.taltevio.mobilepstn.adapter.ContactsAdapter;

final class ContactLoadTask extends AsyncTask<Object, Integer, Object> {
	final AddContact_Activity activity;

	ContactLoadTask(AddContact_Activity act) {
		activity = act;
	}

	/**
	 * Runs on a worker thread; it only fills activity.contacts, and the null result is ignored.
	 */
	@Override
	protected final Object doInBackground(Object... params) {
		activity.loadContacts();
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		activity.sortContacts(activity.contacts);
		activity.adapter = new ContactsAdapter(activity.getApplicationContext(), activity.contacts);
		activity.contactListView.setAdapter(activity.adapter);

		activity.loadPhotos(activity.contacts,activity.adapter);

		activity.alphabeticBar
                .setListener(new IndexScrollListener(this));
		super.onPostExecute(result);
	}
}
