/*
 * Singleton front for CallLogDao that passes call-log reads, inserts and deletes straight through.
 * Creation locks on EntryStore.class, the same lock the other stores use, and only the first
 * caller's Context builds the DAO.
 */
package com.taltevio.mobilepstn.database;

import android.content.Context;

import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.calllog.CallLogDao;
import com.taltevio.mobilepstn.model.CallRecord;

import java.util.ArrayList;

public final class RecordStore {
    private static RecordStore instance = null;
    private CallLogDao database;

    private RecordStore(Context context) {
        database = new CallLogDao(context);
    }

    public static RecordStore getInstance(Context context) {
        if (instance == null) {
            synchronized (EntryStore.class) {
                if (instance == null) {
                    instance = new RecordStore(context);
                }
            }
        }
        return instance;
    }

    public final ArrayList<CallRecord> getAllRecords() {
        return  database.getAllCalls();
    }

    public final ArrayList<CallRecord> getRecordsPage(CallRecord record, int offset, int count) {
        return database.getRecentCalls(record, offset, count);
    }

    public final void deleteRecord(CallRecord record) {
        database.deleteCall(record);
    }

    /**
     * After the insert, the shared callLogChanged flag is raised so code that reads it knows the
     * call log has new rows. The delete methods leave that flag untouched.
     */
    public final void addRecord(String name, String pinyin, byte[] image,
                                String number, String date, int duration, int type) {
        database.insertCall(name, pinyin, image, number, date, duration, type);
        MyApplication.callLogChanged = true;
    }

    public final void deleteRecords(ArrayList<CallRecord> records) {
        database.deleteCalls(records);
    }

    public final byte[] getRecordData(int id) {
        return database.getCallImage(id);
    }

    /**
     * This is synchronized on the store, so concurrent counts run one at a time.
     */
    public final synchronized int getRecordSize(CallRecord record) {
        return database.countCalls(record);
    }

}
