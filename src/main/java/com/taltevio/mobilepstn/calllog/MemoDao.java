/*
 * Stores call recordings and notes as rows of the memos table and reads them back as MediaRecord
 * groups. Each insert runs in one transaction that adds the row and then, when the number of
 * groups is over 200, removes one whole group. Rows with a name or an image are grouped by name
 * and image_key; rows with neither are grouped by min_match, a key made from the reversed tail of
 * the phone number. queryMemos lists named groups first and then unnamed ones, and getFilePaths
 * and deleteMemos use the name, image key and min_match held in each MediaRecord to find that
 * group's rows again. Each method that touches the table first reopens the database field from the
 * shared helper.
 */
package com.taltevio.mobilepstn.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.taltevio.mobilepstn.db.ContactsDatabaseHelper;
import com.taltevio.mobilepstn.model.MediaRecord;
import com.taltevio.mobilepstn.utils.MiscUtils;
import com.taltevio.mobilepstn.utils.PinyinConverter;

import java.util.ArrayList;

public final class MemoDao {

	/**
	 * Obtained through getInstance, so every MemoDao built from a Context works with the helper
	 * that call returns.
	 */
	private ContactsDatabaseHelper dbHelper;
	/**
	 * Overwritten at the start of each method that reads or writes, so it holds no state that one
	 * call passes to the next.
	 */
	private SQLiteDatabase  database;
	
	public MemoDao(Context context) {
		dbHelper = ContactsDatabaseHelper.getInstance(context);
	}
	
	/**
	 * Returns a new list on each call, with named groups first and unnamed groups after; see
	 * queryMemos for how fields are filled.
	 */
	public final ArrayList<MediaRecord> getMemos() {
		ArrayList<MediaRecord> mediaRecords = new ArrayList<MediaRecord>();
		mediaRecords = queryMemos();
		return mediaRecords;
	}
	
	/**
	 * Adds a recording row and applies the 200-group cap; when a group is evicted, each file named
	 * in its rows is deleted from disk before those rows are removed. The file deletions take
	 * effect at once and are not undone if the transaction later rolls back.
	 */
	public final void insertRecording(String name, byte[] img, String number, String filePath, long time) {
        // A null or empty name is stored as "" so the name='' and name!='' tests in the grouping
        // queries can match it.
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        
        // Gives "000000" for a null image, the no-image marker that the cap and lookup queries
        // test for.
        String key = imageKey(img);
        
        // min_match is "" when the number is null or empty, so all such unnamed rows without an
        // image share one group.
        String min = suffixKey(number);
        
        String py = new PinyinConverter().toPinyin(name);
        
        Cursor countImageCursor = null;
        Cursor countNameCursor = null;
        Cursor oldnessTimeCursor = null;
        Cursor delTimeCursor = null;
        Cursor cursorDel = null;
        long delTime = 0;
        long nameTime = 0;
        
       // The transaction makes the insert and any eviction commit together; if a step throws,
       // setTransactionSuccessful is skipped and endTransaction rolls both back.
       database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // 联系人名字
            values.put("name", name);
            // 拼音
            values.put("pinyin", py);
            //图片键值
            values.put("image_key", key);
            //图片字节流
            values.put("memo_image", img);
            // 电话号码
            values.put("phone_number", number);
            // file_type is 1 for recordings here and 2 in insertNote.
            values.put("file_type", 1);
            // 文件路径
            values.put("file_path", filePath);
            // 记录时间
            values.put("time", time);
            //号码反转后截取的部分,用于模糊匹配
            values.put("min_match", min);
            database.insert("memos", "phone_number", values);
			
            // getCount gives the number of result rows, one per name and image_key pair, not the
            // COUNT values themselves.
            countImageCursor = database.rawQuery("select COUNT(*) as count from memos where name!=? or image_key!=? group by name,image_key",
                            new String[]{"","000000"});
            int countImage = countImageCursor.getCount();
            // Unnamed rows without an image are counted once per distinct min_match, so each
            // unknown number is one group.
            countNameCursor = database.rawQuery("select COUNT(*) as count from memos where name=? and image_key=? group by min_match",
            		new String[]{"","000000"});
            int countName = countNameCursor.getCount();
            // The new row is already counted. Example: 150 named groups plus 51 unknown-number
            // groups make 201, which is over the cap, so one group is removed; no more than one
            // group is evicted per insert.
            if ((countImage + countName) > 200) {
            	// Sorted by time descending, the last row is the group with the smallest listed
            	// time; under GROUP BY without an aggregate, SQLite takes a group's time and other
            	// columns from one of its rows.
            	oldnessTimeCursor = database
                        .rawQuery(
                                "select name,image_key,min_match,file_path,time from memos where name!=? or image_key!=? group by name,image_key order by time desc",
                                new String[]{"","000000"});
            	// moveToLast leaves the cursor on that row, which the later getString calls read;
            	// nameTime stays 0 when no named group exists.
            	if (oldnessTimeCursor.moveToLast()) {
            		nameTime = oldnessTimeCursor.getLong(oldnessTimeCursor.getColumnIndex("time"));
            	}
            	delTimeCursor = database
                        .rawQuery(
                                "select name,image_key,min_match,file_path,time from memos where name=? and image_key=? group by min_match order by time desc", 
                                new String[]{"","000000"});
            	// Same as above for unknown-number groups; delTime stays 0 when there are none.
            	if (delTimeCursor.moveToLast()) {
            		delTime = delTimeCursor.getLong(delTimeCursor.getColumnIndex("time"));
            	}
            	
            	// With both kinds present, the group with the older time is removed. For example,
            	// nameTime 1000 and delTime 2000 remove the named group, while equal times fall to
            	// the else branch.
            	if (delTimeCursor.getCount()>0 && oldnessTimeCursor.getCount()>0) {
            		if (nameTime < delTime) {
            			 String nameDel = oldnessTimeCursor.getString(oldnessTimeCursor.getColumnIndex("name"));
            			 String key_deL = oldnessTimeCursor.getString(oldnessTimeCursor.getColumnIndex("image_key"));
            			 // Files are gathered for every row with that name and image_key, not only
            			 // the one row the grouped cursor showed.
            			 cursorDel = database
            	                    .rawQuery(
            	                            "select file_path from memos where name=? and image_key=?", 
            	                            new String[]{nameDel,key_deL});
            			 while (cursorDel.moveToNext()) {
                         	MiscUtils.deleteFile(cursorDel.getString(cursorDel
                                      .getColumnIndex("file_path")));
                             }
            			 cursorDel.close();
            			 database.execSQL("delete from memos where name=? and image_key=?",
                                 new String[]{nameDel, key_deL});
            			
            		} else {
            			// delTimeCursor is still on its last row, so min_del is the key of the
            			// unknown number listed oldest.
            			String min_del = delTimeCursor.getString(delTimeCursor.getColumnIndex("min_match"));
           			 	cursorDel = database
           				.rawQuery(
		                       "select file_path from memos where name=? and image_key=? and min_match=?", 
		                        new String[]{"","000000",min_del});
           			 	while (cursorDel.moveToNext()) {
           			 		MiscUtils.deleteFile(cursorDel.getString(cursorDel
           			 				.getColumnIndex("file_path")));
           			 	}
           			 	cursorDel.close();
           			 	database.execSQL("delete from memos where name=? and image_key=? and min_match=?",
                                 new String[]{"", "000000", min_del});
            		}
            	} else if (oldnessTimeCursor.getCount()>0) {
            		// Only named groups exist here, so the one listed oldest is removed whatever
            		// its time.
            		String nameDel = oldnessTimeCursor.getString(oldnessTimeCursor.getColumnIndex("name"));
           			String key_deL = oldnessTimeCursor.getString(oldnessTimeCursor.getColumnIndex("image_key"));
           			cursorDel = database
           				.rawQuery(
		                "select file_path from memos where name=? and image_key=?", 
		                new String[]{nameDel,key_deL});
           			while (cursorDel.moveToNext()) {
           				MiscUtils.deleteFile(cursorDel.getString(cursorDel
           						.getColumnIndex("file_path")));
           			}
           			cursorDel.close();
           			database.execSQL("delete from memos where name=? and image_key=?",
                            new String[]{nameDel, key_deL});
            	} else if (delTimeCursor.getCount()>0) {
	   			 	// Only unknown-number groups exist here, so the one listed oldest is removed.
	   			 	String min_del = delTimeCursor.getString(delTimeCursor.getColumnIndex("min_match"));
	   			 	cursorDel = database
	   				.rawQuery(
	                       "select file_path from memos where name=? and image_key=? and min_match=?", 
	                       new String[]{"","000000",min_del});
	   			 	while (cursorDel.moveToNext()) {
	   			 		MiscUtils.deleteFile(cursorDel.getString(cursorDel
	   			 				.getColumnIndex("file_path")));
	   			 	}
	   			 	cursorDel.close();
	   			 	database.execSQL("delete from memos where name=? and image_key=? and min_match=?",
	                        new String[]{"", "000000", min_del});
            	}
            	
            }
            // Reached only when no step threw; otherwise the insert and any row deletions are
            // rolled back below.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The null checks cover cursors that were never opened, such as the eviction cursors
            // when the count stayed at or under 200.
            if(countImageCursor != null) {
            	countImageCursor.close();
            }
            if (countNameCursor != null) {
            	countNameCursor.close();
            }
            if (oldnessTimeCursor != null) {
            	oldnessTimeCursor.close();
            }
            if (delTimeCursor != null) {
            	delTimeCursor.close();
            }
            if(cursorDel != null) {
            	cursorDel.close();
            }
        }
	}
	
	/**
	 * This follows the same insert-and-cap steps as insertRecording, but eviction removes only rows;
	 * no file on disk is deleted here.
	 */
	public final void insertNote(String name, byte[] img, String number, String filePath, long time) {
        // Stored as "" for the same reason as in insertRecording.
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        
        String key = imageKey(img);
        
        String min = suffixKey(number);

        String py = new PinyinConverter().toPinyin(name);
        
        Cursor countImageCursor = null;
        Cursor countNameCursor = null;
        Cursor oldnessTimeCursor = null;
        Cursor delTimeCursor = null;
        long delTime = 0;
        long nameTime = 0;
        
       database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // 联系人名字
            values.put("name", name);
            // 拼音
            values.put("pinyin", py);
            //图片键值
            values.put("image_key", key);
            //图片字节流
            values.put("memo_image", img);
            // 电话号码
            values.put("phone_number", number);
            values.put("file_type", 2);
            // 文件路径
            values.put("file_path", filePath);
            // 记录时间
            values.put("time", time);
            //号码反转后截取的部分,用于模糊匹配
            values.put("min_match", min);
            // Inserted before counting, so the new note counts toward the cap and its own group
            // can be the one evicted.
            database.insert("memos", "phone_number", values);
			
            countImageCursor = database.rawQuery("select COUNT(*) as count from memos where name!=? or image_key!=? group by name,image_key",
                            new String[]{"","000000"});
            int countImage = countImageCursor.getCount();
            countNameCursor = database.rawQuery("select COUNT(*) as count from memos where name=? and image_key=? group by min_match",
            		new String[]{"","000000"});
            int countName = countNameCursor.getCount();
            // Example: 200 groups before this note plus one new group give 201, which triggers one
            // eviction.
            if ((countImage + countName) > 200) {
            	oldnessTimeCursor = database
                        .rawQuery(
                                "select name,image_key,min_match,time from memos where name!=? or image_key!=? group by name,image_key order by time desc",
                                new String[]{"","000000"});
            	if (oldnessTimeCursor.moveToLast()) {
            		nameTime = oldnessTimeCursor.getLong(oldnessTimeCursor.getColumnIndex("time"));
            	}
            	delTimeCursor = database
                        .rawQuery(
                                "select name,image_key,min_match,time from memos where name=? and image_key=? group by min_match order by time desc", 
                                new String[]{"","000000"});
            	if (delTimeCursor.moveToLast()) {
            		delTime = delTimeCursor.getLong(delTimeCursor.getColumnIndex("time"));
            	}
            	
            	if (delTimeCursor.getCount()>0 && oldnessTimeCursor.getCount()>0) {
            		// Same eviction rule as insertRecording: the group with the older time goes, and a
            		// tie removes the stranger group.
            		if (nameTime < delTime) {
            			 String nameDel = oldnessTimeCursor.getString(oldnessTimeCursor.getColumnIndex("name"));
            			 String key_deL = oldnessTimeCursor.getString(oldnessTimeCursor.getColumnIndex("image_key"));
            			 database.execSQL("delete from memos where name=? and image_key=?",
                                 new String[]{nameDel, key_deL});
            			
            		} else {
           			 	String min_del = delTimeCursor.getString(delTimeCursor.getColumnIndex("min_match"));
           			 	database.execSQL("delete from memos where name=? and image_key=? and min_match=?",
                                 new String[]{"", "000000", min_del});
            		}
            	} else if (oldnessTimeCursor.getCount()>0) {
            		// Only named groups exist, so the one listed oldest loses all its rows.
            		String nameDel = oldnessTimeCursor.getString(oldnessTimeCursor.getColumnIndex("name"));
           			String key_deL = oldnessTimeCursor.getString(oldnessTimeCursor.getColumnIndex("image_key"));
           			database.execSQL("delete from memos where name=? and image_key=?",
                            new String[]{nameDel, key_deL});
            	} else if (delTimeCursor.getCount()>0) {
           		// Only unknown-number groups exist, so every row with this min_match, no name and
           		// no image is removed.
           		String min_del = delTimeCursor.getString(delTimeCursor.getColumnIndex("min_match"));
           		database.execSQL("delete from memos where name=? and image_key=? and min_match=?",
                           new String[]{"", "000000", min_del});
            	}
            	
            }
            // Without this call, endTransaction rolls back the insert and the eviction together.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            if(countImageCursor != null) {
            	countImageCursor.close();
            }
            if (countNameCursor != null) {
            	countNameCursor.close();
            }
            if (oldnessTimeCursor != null) {
            	oldnessTimeCursor.close();
            }
            if (delTimeCursor != null) {
            	delTimeCursor.close();
            }
        }
	}
	
	/**
	 * Returns the file paths of one listed group, newest first, paged as LIMIT offset,rows. The
	 * name, image key and min_match come from the record's mimeType, label and sourceId, which
	 * queryMemos fills from those columns. A rows value of -1 makes SQLite return every remaining
	 * row, which deleteMemos uses.
	 */
	public final ArrayList<String> getFilePaths(MediaRecord mediaRecord,int offset,int rows) {
		ArrayList<String> filePaths = new ArrayList<String>();
		String name = mediaRecord.getMimeType();
		String imageKey = mediaRecord.getLabel();
		String min_match = mediaRecord.getSourceId();
		
		Cursor cursor;
		database = dbHelper.getReadableDatabase();
		// Named records match on name and image_key alone, so rows from every number under that
		// contact are returned.
		if (!TextUtils.isEmpty(name)) {
			cursor = database.rawQuery("select file_path from memos where name=? and image_key=? order by time desc limit ?,?",
                    new String[]{name,imageKey,offset+"",rows+""});
		} else {
			 // Unnamed records are listed per image_key and min_match, so min_match must narrow
			 // the match here too, with or without an image.
			 if("000000".equals(imageKey)) {
		        	cursor = database.rawQuery("select file_path from memos where name=? and image_key=? and min_match=? order by time desc limit ?,?",
		                    new String[]{"",imageKey,min_match,offset+"",rows+""});
		        } else {
		        	 cursor = database.rawQuery("select file_path from memos where name=? and image_key=? and min_match=? order by time desc limit?,?",
		                     new String[]{"",imageKey,min_match,offset+"",rows+""});
		        }
		}
		// Rows whose file_path is null are added as null entries.
		while(cursor.moveToNext()) {
			filePaths.add(cursor.getString(cursor
					.getColumnIndex("file_path")));
		}
		cursor.close();

		return filePaths;
	}
	
	/**
	 * Looks up one row by _id, which queryMemos stores as the record title; returns null when no
	 * row has that id.
	 */
	public final byte[] getMemoImage(String id) {
		byte[] memoImage = null;
		database = dbHelper.getReadableDatabase();
		Cursor imageCursor = database.rawQuery("select memo_image from memos where _id=?", new String[]{id});
		if(imageCursor.moveToNext()) {
			memoImage = imageCursor.getBlob(imageCursor.getColumnIndex("memo_image"));
		}
		imageCursor.close();
		return memoImage;
	}
	
	/**
	 * Removes every row with this exact path; the file on disk is left in place.
	 */
	public final void deleteByFilePath(String filePath) {
		database = dbHelper.getWritableDatabase();
		database.delete("memos", "file_path=?", new String[]{filePath});
	}
	
	/**
	 * Collects the paths of every row in each given group, using offset 0 and rows -1 for no
	 * limit, and then removes the rows one path at a time. Only rows are removed; the files stay
	 * on disk.
	 */
	public final void deleteMemos(ArrayList<MediaRecord> memos) {
		ArrayList<String> filePathPhoto = new ArrayList<String>();
		ArrayList<String> filePaths = new ArrayList<String>();
		for (MediaRecord mediaRecord : memos) {
			filePathPhoto = getFilePaths(mediaRecord,0,-1);
			filePaths.addAll(filePathPhoto);
		}
		for (String f : filePaths) {
			deleteByFilePath(f);
	    }
	}
	
	/**
	 * Builds one MediaRecord per group: named rows grouped by name and image_key, then rows with
	 * an empty name grouped by image_key and min_match, each set ordered by its listed time,
	 * newest first. Fields map as title=_id, mimeType=name, label=image_key, key=pinyin,
	 * path=phone_number, sourceId=min_match and duration=time. Under GROUP BY, SQLite takes a
	 * group's column values from one of its rows.
	 */
	private ArrayList<MediaRecord> queryMemos()  {
		ArrayList<MediaRecord> memos = new ArrayList<MediaRecord>();
		Cursor cursorContact = null;
		Cursor cursorStranger = null;
	    try {
	        database = dbHelper.getReadableDatabase();
	        String selection;
	        selection = "select * from memos where name!='' group by name,image_key order by time desc";
	        cursorContact = database.rawQuery(selection, null);
	        while (cursorContact.moveToNext()) {
	        	String id = cursorContact.getString(cursorContact.getColumnIndex("_id"));
	            String name = cursorContact.getString(cursorContact.getColumnIndex("name"));
	            String imageKey = cursorContact.getString(cursorContact.getColumnIndex("image_key"));
	            String pyName = cursorContact.getString(cursorContact.getColumnIndex("pinyin"));
	            String number = cursorContact.getString(cursorContact.getColumnIndex("phone_number"));
	            long time = cursorContact.getLong(cursorContact.getColumnIndex("time"));
	            String min_match = cursorContact.getString(cursorContact.getColumnIndex("min_match"));
	            
	            MediaRecord mediaRecordContact = new MediaRecord();
	            mediaRecordContact.setTitle(id);
	            mediaRecordContact.setMimeType(name);
	            mediaRecordContact.setLabel(imageKey);
	            mediaRecordContact.setKey(pyName);
	            mediaRecordContact.setPath(number);
	            mediaRecordContact.setSourceId(min_match);
	            mediaRecordContact.setDuration(time);

	            memos.add(mediaRecordContact);
	        }
	        cursorContact.close();
	        // Unnamed rows are split by image_key and min_match, so each unknown number, with or
	        // without an image, gets its own entry.
	        selection = "select * from memos where name='' group by image_key,min_match order by time desc";
	        cursorStranger = database.rawQuery(selection, null);
	        while (cursorStranger.moveToNext()) {
	        	String id = cursorStranger.getString(cursorStranger.getColumnIndex("_id"));
	            String name = cursorStranger.getString(cursorStranger.getColumnIndex("name"));
	            String imageKey = cursorStranger.getString(cursorStranger.getColumnIndex("image_key"));
	            String pyName = cursorStranger.getString(cursorStranger.getColumnIndex("pinyin"));
	            String number = cursorStranger.getString(cursorStranger.getColumnIndex("phone_number"));
	            long time = cursorStranger.getLong(cursorStranger.getColumnIndex("time"));
	            String min_match = cursorStranger.getString(cursorStranger.getColumnIndex("min_match"));
	            
	            MediaRecord mediaRecordStranger = new MediaRecord();
	            mediaRecordStranger.setTitle(id);
	            mediaRecordStranger.setMimeType(name);
	            mediaRecordStranger.setLabel(imageKey);
	            mediaRecordStranger.setKey(pyName);
	            mediaRecordStranger.setPath(number);
	            mediaRecordStranger.setSourceId(min_match);
	            mediaRecordStranger.setDuration(time);
	            memos.add(mediaRecordStranger);
	        }
	        cursorStranger.close();
	    } finally {
	    	// Closes both cursors if an exception skipped the closes above; for a cursor already
	    	// closed there, close is called a second time.
	    	if (cursorContact != null) {
	    		cursorContact.close();
	    	}
	    	 if (cursorStranger != null) {
		         cursorStranger.close();
		    }
	    }
		return memos;
	}
	
	/**
	 * Returns the decimal sum of the array length and four signed sample bytes: the first, second,
	 * middle and last. For example, length 4 and bytes {1,2,3,4} give 4+1+2+3+4 = 14, so the key
	 * is "14".
	 */
	private static String imageKey(byte[] image) {
		// "000000" marks a missing image. A non-null array needs at least two bytes, since
		// image[1] is always read.
		if (image == null) {
			return "000000";
		}
		// 由长度和几个采样字节求和得到的简单键值
		return String.valueOf(image.length + image[0] + image[1]
                + image[image.length / 2] + image[image.length - 1]);
    }
    
    /**
     * 将号码反转,较长时截取前7位或11位
     * @param number 号码
     * @return 反转并截取后的号码
     */
    private static String suffixKey(String number) {
        // A null or empty number gives "", which becomes the shared min_match of all such rows.
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        // The reversed string begins with the number's last digit, so keeping its first characters
        // keeps the last digits, reversed.
        StringBuffer buf = new StringBuffer(number).reverse();
        String suffix = buf.toString();
        int length = suffix.length();
        // The leading-zero test reads the original number. An 11- or 12-digit number starting with
        // 0 keeps 7 digits; for example, "01012345678" reverses to "87654321010" and gives
        // "8765432".
        if (length == 12 && number.startsWith("0")) {
            suffix = buf.substring(0, 7);
        } else if (length == 11 && number.startsWith("0")) {
            suffix = buf.substring(0, 7);
        } else if (length >= 11) {
            suffix = buf.substring(0, 11);
        } else if (length > 7) {
            suffix = buf.substring(0, 7);
        }
        return suffix;
    }
}
