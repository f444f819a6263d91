/*
 * Wraps a ContactDao in a process-wide singleton and forwards each contact query, insert, update
 * and delete to it unchanged, so callers reach the contact table through one shared DAO.
 * getInstance must be called before any other method. Only the Context from the first call builds
 * the DAO, and later ones are ignored.
 */
package com.taltevio.mobilepstn.database;

import android.content.Context;

import com.taltevio.mobilepstn.calllog.ContactDao;
import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.mobilepstn.model.ContactInfo;

import java.util.ArrayList;

public class EntryStore {
    private static EntryStore instance = null;
    private ContactDao database;

    private EntryStore(Context context) {
        database = new ContactDao(context);
    }

    /**
     * The outer null test skips locking once the store exists, and the inner test stops two
     * threads that both saw null from building two instances. The lock is EntryStore.class, which
     * RecordStore and SegmentStore also take.
     */
    public static EntryStore getInstance(Context context) {
        if (instance == null) {
            synchronized (EntryStore.class) {
                if (instance == null) {
                    instance = new EntryStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * The DAO returns a long row id, and the cast to int keeps only its low 32 bits.
     */
    public final int insertEntry(ContactInfo info) {
        return (int) database.insertContact(info);
    }

    public final ContactInfo findEntry(String name, byte[] image, String phoneNumber) {
        return database.findContact(name, image, phoneNumber);
    }

    /**
     * Only this method and getEntriesPage lock on the store instance; the other methods call the
     * DAO without locking.
     */
    public final synchronized ArrayList<ContactInfo> getAllEntries() {
        return database.getAllContacts();
    }

    public final synchronized ArrayList<ContactInfo> getEntriesPage(int pageIndex, int pageSize) {
        return database.loadContactPage(pageIndex, pageSize);
    }

    public final void deleteEntry(int id) {
        database.deleteContact(id);
    }

    public final boolean hasEntry(String number) {
        return database.phoneExists(number);
    }

    public final ContactInfo getEntry(int id) {
        return database.loadContact(id, true);
    }

    public final String getEntryName(String phoneNumber) {
        return database.lookupNameByNumber(phoneNumber);
    }

    public final ArrayList<CallRecord> getRecordList() {
        return database.getRecentCalls();
    }

    public final void updateEntry(ContactInfo info) {
        database.updateContact(info);
    }

    public final int getEntryTotal() {
        return database.countContacts();
    }

    public final byte[] getEntryData(int id) {
        return database.getContactPhoto(id);
    }

    public final byte[] getEntryDataByNumber(String phoneNumber) {
        return database.getPhotoByNumber(phoneNumber);
    }

}
