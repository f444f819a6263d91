package com.taltevio.mobilepstn.database;

import android.content.Context;

import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.calllog.CallLogDao;
import com.taltevio.mobilepstn.model.CallRecord;

import java.util.ArrayList;

/**
 * Single shared front for call records; each method hands its call straight to CallLogDao.
 */
public final class RecordStore {
    private static RecordStore instance = null;
    private CallLogDao database;

    private RecordStore(Context context) {
        database = new CallLogDao(context);
    }

    /**
     * Creates the one instance on first use. Any context passed after that is ignored.
     */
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

    public final ArrayList<CallRecord> getRecordsPage(CallRecord record, int pageIndex, int pageSize) {
        return database.getRecentCalls(record, pageIndex, pageSize);
    }

    public final void saveRecord(CallRecord record) {
        database.deleteCall(record);
    }

    public final void addRecord(String identifier, String info, byte[] imageData,
                                String contactName, String timestamp, int attempts, int duration) {
        database.insertCall(identifier, info, imageData, contactName, timestamp, attempts, duration);
        MyApplication.callLogChanged = true;
    }

    public final void saveRecords(ArrayList<CallRecord> records) {
        database.deleteCalls(records);
    }

    public final byte[] getRecordData(int id) {
        return database.getCallImage(id);
    }

    /**
     * Counting is synchronized on this store, unlike the other calls in this class.
     */
    public final synchronized int getRecordSize(CallRecord record) {
        return database.countCalls(record);
    }

}
