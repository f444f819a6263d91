/*
 * Loads contacts on a worker thread, then on the main thread closes the wait dialog. Unless the
 * fragment has been destroyed, it then sorts and shows the list, restores the selection and caches
 * each row's contact id by position. It also loads avatars, hooks the letter bar to
 * LetterBarListener and hands the first contact to MyApplication.setPendingCallInfo.
 */
package com.taltevio.mobilepstn.contacts;

import android.os.AsyncTask;

import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.utils.Logger;

import java.util.List;

final class ContactLoadTask extends AsyncTask {

    final ContactLeftFragment fragment;

    ContactLoadTask(ContactLeftFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns null, so onPostExecute always receives null and works from fragment.contacts
     * instead.
     */
    protected final Object doInBackground(Object[] params) {
        
    	this.fragment.loadContacts();

        return null;
    }

    protected final void onPostExecute(Object result) {
    	List<ContactInfo> plist = (List<ContactInfo>) result;
    	
    	this.fragment.markDataLoaded();
    	if (this.fragment.dialog != null) {
    		this.fragment.dialog.cancel();
    	}
    	
        if (!this.fragment.destroyed) {
        	
        	ContactLeftFragment.sortContacts(this.fragment.contacts);
            this.fragment.setContactList(this.fragment.contacts);
            Logger.info("lsl", "onCreateView 方法的clist.size() = " + this.fragment.contacts.size());
           
            this.fragment.restoreSelection();
            
            // The cache is filled after sorting, so each index maps to the id shown at that row.
            for (int i = 0; i < this.fragment.contacts.size(); i++) {
                this.fragment.positionCache.put(i, this.fragment.contacts.get(i).getId());
            }
            this.fragment.loadAvatars(this.fragment.contacts, this.fragment.adapter);
            
            this.fragment.alphabeticBar.setListener(new LetterBarListener(this));

            if (this.fragment.contacts.size() > 0) {
                ContactInfo contact = this.fragment.contacts.get(0);
                MyApplication.setPendingCallInfo(contact);
                
            }
            super.onPostExecute(plist);
        }
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
