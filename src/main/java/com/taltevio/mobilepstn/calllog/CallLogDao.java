/*
 * Stores and reads call history in the calls table of a shared SQLite database. Each record is
 * keyed by the triple of name, log_image_key and min_match_phone. insertCall derives the last two
 * from the photo bytes and the reversed number. getAllCalls groups rows by that triple, and
 * getRecentCalls, countCalls and deleteCall select rows by the same triple taken from a
 * CallRecord. Photo bytes stay out of list queries and are read on demand by row id with
 * getCallImage.
 */
package com.taltevio.mobilepstn.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.taltevio.mobilepstn.db.ContactsDatabaseHelper;
import com.taltevio.mobilepstn.model.CallRecord;

import java.util.ArrayList;

/**
 * <p>通话历史数据类</p>
 */
public final class CallLogDao {
	private ContactsDatabaseHelper dbHelper;
	/**
	 * Overwritten by every method with a fresh readable or writable database from the helper, so
	 * it carries no state between calls.
	 */
	private SQLiteDatabase database;

	public CallLogDao(Context context) {
		dbHelper = ContactsDatabaseHelper.getInstance(context);
	}

	/**
	 * <p>
	 * 查询所有的通话记录
	 * </p>
	 */
	public final ArrayList<CallRecord> getAllCalls() {
		database = dbHelper.getReadableDatabase();
		// Grouping by the key triple yields one row per contact-and-number conversation. The
		// ungrouped columns such as date and _id come from whichever row SQLite picks for the
		// group.
		Cursor cursor = database.rawQuery("select * from calls group by name,log_image_key,min_match_phone", null);
		CallRecord call = null;
		ArrayList<CallRecord> calls = new ArrayList<CallRecord>();
		while (cursor.moveToNext()) {
			call = new CallRecord();
			int entryid = cursor.getInt(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
			String log_image_key = cursor.getString(cursor.getColumnIndex("log_image_key"));
			String number = cursor.getString(cursor.getColumnIndex("number"));
			String date = cursor.getString(cursor.getColumnIndex("date"));
			int duration = cursor.getInt(cursor.getColumnIndex("duration"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			String min_match_phone = cursor.getString(cursor.getColumnIndex("min_match_phone"));
			// The photo is passed as null. Callers can fetch it later by passing entryid to
			// getCallImage.
			call = new CallRecord(entryid, name, pinyin, log_image_key, null, number, date, duration, type,
					min_match_phone);
			calls.add(call);
		}
		cursor.close();
		return calls;
	}

	/**
	 * <p>
	 * 查询一定数量的指定通话记录
	 * </p>
	 */
	public final ArrayList<CallRecord> getRecentCalls(CallRecord call, int min, int max) {
		ArrayList<CallRecord> calls = new ArrayList<CallRecord>();
		String min_match_phone = call.getMinMatchPhone();
		String name = call.getName();
		String logImageKey = call.getLogImageKey();
		// LIMIT takes min as the row offset and max as the row count, newest first. For example,
		// min=0 and max=20 gives the 20 latest rows of the group.
		database = dbHelper.getReadableDatabase();
		/**
		 * name empty; the first branch handles entries whose imagekey==000000
		 */
		if (TextUtils.isEmpty(name)) {
			// Records saved without a photo have the key 000000, which insertCall assigns when
			// log_image is null.
			if ("000000".equals(logImageKey)) {
				Cursor cursor = database
						.rawQuery(
								"select * from calls where min_match_phone=? and name=? and log_image_key=? order by date desc  limit ?,?",
								new String[] { min_match_phone, "", "000000", min + "", max + "" });
				while (cursor.moveToNext()) {
					call = new CallRecord();
					String date = cursor.getString(cursor.getColumnIndex("date"));
					int duration = cursor.getInt(cursor.getColumnIndex("duration"));
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					// Only date, duration and type come from the row. The id is -1 and the other
					// fields are fixed placeholders, so these results cannot be passed back to
					// getCallImage.
					call = new CallRecord(-1, "", "", "000000", null, "", date, duration, type,
							"");
					calls.add(call);
				}
				cursor.close();
			} else {
				Cursor cursor = database
						.rawQuery(
								"select * from calls where min_match_phone=? and name=? and log_image_key=? order by date desc limit ?,?",
								new String[] { min_match_phone, "", logImageKey, min + "", max + "" });
				while (cursor.moveToNext()) {
					call = new CallRecord();
					String date = cursor.getString(cursor.getColumnIndex("date"));
					int duration = cursor.getInt(cursor.getColumnIndex("duration"));
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					call = new CallRecord(-1, "", "", "000000", null, "", date, duration, type,
							"");
					calls.add(call);
				}
				cursor.close();
			}
		} else {
			// A non-empty name is bound as stored, so the triple must match what insertCall wrote
			// exactly.
			Cursor cursor = database
					.rawQuery(
							"select * from calls where min_match_phone=? and name=? and log_image_key=? order by date desc limit ?,?",
							new String[] { min_match_phone, name, logImageKey, min + "", max + "" });
			while (cursor.moveToNext()) {
				call = new CallRecord();
				String date = cursor.getString(cursor.getColumnIndex("date"));
				int duration = cursor.getInt(cursor.getColumnIndex("duration"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				call = new CallRecord(-1, "", "", "000000", null, "", date, duration, type, "");
				calls.add(call);
			}
			cursor.close();
		}

		return calls;
	}

	/**
	 * <p>
	 * 删除相同name、logImageKey和min_match_phone的通话记录
	 * </p>
	 * 
	 * @param call
	 */
	public final void deleteCall(CallRecord call) {
		String name = call.getName();
		String logImageKey = call.getLogImageKey();
		String min_match_phone = call.getMinMatchPhone();
		database = dbHelper.getWritableDatabase();
		// Mirrors the branch logic of getRecentCalls, so a record deletes exactly the group it was
		// listed from.
		if (TextUtils.isEmpty(name)) {
			if ("000000".equals(logImageKey)) {
				database.delete("calls", "min_match_phone=? and name=? and log_image_key=?", new String[] {
						min_match_phone, "", "000000" });
			} else {
				database.delete("calls", "log_image_key=? and name=? and min_match_phone=?", new String[] { logImageKey, "",
						min_match_phone });
			}
		} else {
			database.delete("calls", "name=? and log_image_key=? and min_match_phone=?", new String[] { name, logImageKey,
					min_match_phone });
		}

	}

	/**
	 * <p>
	 * 新增一条通话记录
	 * </p>
	 * 
	 * @param name
	 * @param pinyin
	 * @param log_image
	 * @param number
	 * @param date
	 * @param duration
	 * @param type
	 */
	public synchronized final void insertCall(String name, String pinyin, byte[] log_image, String number, String date,
			int duration, int type) {
		// A null name becomes "" so that lookups binding "" for an empty name find this row.
		if (TextUtils.isEmpty(name)) {
			name = "";
		}
		Cursor cursor = null;
		String logImageKey = "000000";
		if (log_image != null) {
			// All operands before the trailing "" are numeric, so this is an integer sum turned
			// into a string. For example, length 100 with bytes 1, 2, 3 and 4 gives "110".
			logImageKey = log_image.length + log_image[0] + log_image[1] + log_image[log_image.length / 2]
					+ log_image[-1 + log_image.length] + "";
		}
		// the reversed number, cut to its last digits, is used as the matching key
		StringBuffer numberBuffer = new StringBuffer(number);
		numberBuffer = numberBuffer.reverse();
		String min_match_phone = numberBuffer.toString();
		int length = min_match_phone.length();
		// For 01012345678, which has 11 digits and a leading 0, the reversed string is 87654321010
		// and the key is 8765432. For 13812345678 the key is the whole 11-character reversed
		// string. Numbers of 7 digits or fewer keep their full reversed form.
		if (length == 12 && number.startsWith("0")) {
			min_match_phone = numberBuffer.substring(0, 7);
		} else if (length == 11 && number.startsWith("0")) {
			min_match_phone = numberBuffer.substring(0, 7);
		} else if (length >= 11) {
			min_match_phone = numberBuffer.substring(0, 11);
		} else if (length > 7) {
			min_match_phone = numberBuffer.substring(0, 7);
		}
		database = dbHelper.getWritableDatabase();
		// The trimming delete and the insert commit together, or neither does if an exception ends
		// the block.
		database.beginTransaction();
		try {
			cursor = database.rawQuery("select COUNT(*) as count,min_match_phone "
					+ " from calls group by min_match_phone order by date desc", null);

			// Counts groups, meaning distinct min_match_phone values, not rows. The limit
			// therefore caps the number of distinct numbers at 200.
			int nums = cursor.getCount();
			if (nums >= 200) {
				// drop all records of the last group once the limit is reached
				cursor.moveToLast();
				String minMatchPhone = cursor.getString(cursor.getColumnIndex("min_match_phone"));
				database.execSQL("delete from calls where min_match_phone=?", new String[] { minMatchPhone });
			}
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("pinyin", pinyin);
			values.put("log_image_key", logImageKey);
			values.put("call_log_image", log_image);
			values.put("number", number);
			values.put("date", date);
			values.put("duration", duration);
			values.put("type", type);
			values.put("min_match_phone", min_match_phone);
			// name is the null-column hack argument that insert passes to SQLite. Here it only
			// applies if values were empty, and it never is.
			database.insert("calls", "name", values);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * <p>
	 * 删除该集合内的所有通话记录
	 * </p>
	 * 
	 * @param list
	 */
	public final void deleteCalls(ArrayList<CallRecord> list) {
		database = dbHelper.getWritableDatabase();
		// The deletes issued by deleteCall run inside this transaction when the helper hands back
		// the same database object, so the whole list is removed together or not at all.
		database.beginTransaction();
		try {
			for (CallRecord call : list) {
				deleteCall(call);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * <p>
	 * 获取指定ID的通话记录的头像
	 * </p>
	 * 
	 * @param id
	 */
	public final byte[] getCallImage(int id) {
		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("select call_log_image from calls where _id=?", new String[] { id + "" });
		byte[] tmpbytes = null;
		// Returns null when no row has this id, and also when the row was stored without a photo.
		if (cursor.moveToNext()) {
			tmpbytes = cursor.getBlob(cursor.getColumnIndex("call_log_image"));
		} else {
			tmpbytes = null;
		}
		cursor.close();

		return tmpbytes;
	}

	/**
	 * <p>
	 * 该满足条件的通话记录数量
	 * </p>
	 * 
	 * @param call
	 */
	public final int countCalls(CallRecord call) {
		String min_match_phone = call.getMinMatchPhone();
		String name = call.getName();
		String logImageKey = call.getLogImageKey();
		int size = 0;
		database = dbHelper.getReadableDatabase();
		// A null or empty name is bound as "", as insertCall stores it.
		Cursor cursor = database.query("calls", null, "min_match_phone=? and name=? and log_image_key=?", new String[] {
				min_match_phone, TextUtils.isEmpty(name) ? "" : name, logImageKey }, null, null, null);
		// The count comes from the cursor's row count, so every matching row is loaded rather than
		// counted in SQL.
		size = cursor.getCount();
		cursor.close();
		return size;

	}
}
