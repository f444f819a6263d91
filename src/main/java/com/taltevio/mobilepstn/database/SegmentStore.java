/*
 * Singleton front for MemoDao that stores recording and note segments keyed by file path. Writes
 * skip a null or empty path, or an empty list, before reaching the DAO. Each add with a non-empty
 * path sets MyApplication.memoChanged so readers of that flag can reload. Creation locks on
 * EntryStore.class like the other stores.
 */
package com.taltevio.mobilepstn.database;

import android.content.Context;
import android.text.TextUtils;

import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.calllog.MemoDao;
import com.taltevio.mobilepstn.model.MediaRecord;

import java.util.ArrayList;

public final class SegmentStore {
    private static SegmentStore instance = null;
    private MemoDao database;

    private SegmentStore(Context context) {
        database = new MemoDao(context);
    }

    public static SegmentStore getInstance(Context context) {
        if (instance == null) {
            synchronized (EntryStore.class) {
                if (instance == null) {
                    instance = new SegmentStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * getAllSegments and getSegmentNames are synchronized on the store; the write methods are not.
     */
    public final synchronized ArrayList<MediaRecord> getAllSegments() {
        return database.getMemos();
    }

    public final synchronized ArrayList<String> getSegmentNames(MediaRecord record, int offset, int rows) {
        return database.getFilePaths(record, offset, rows);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both return without touching the DAO.
     */
    public final void deleteSegment(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            database.deleteByFilePath(fileName);
        }
    }

    public final void addSegment(String userName, byte[] thumbnail, String number,
                                 String filePath, long time) {
        if (!TextUtils.isEmpty(filePath)) {
            database.insertRecording(userName, thumbnail, number, filePath, time);
            MyApplication.memoChanged = true;
        }
    }

    /**
     * The empty check avoids a DAO call with nothing to delete. A null list is not guarded and
     * throws NullPointerException on isEmpty.
     */
    public final void deleteSegments(ArrayList<MediaRecord> segments) {
        if (!segments.isEmpty()) {
            database.deleteMemos(segments);
        }
    }

    /**
     * This calls the DAO's insertNote, as addSegment calls insertRecording. An empty path skips the
     * call.
     */
    public final void addNoteSegment(String userName, byte[] thumbnail, String number,
                                    String filePath, long time) {
        if (!TextUtils.isEmpty(filePath)) {
            database.insertNote(userName, thumbnail, number, filePath, time);
            MyApplication.memoChanged = true;
        }
    }

    public final byte[] getSegmentData(String fileName) {
        return database.getMemoImage(fileName);
    }

}
