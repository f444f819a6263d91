/*
 * Opens the app's SQLite file contacts.db at version 1 through one shared helper. On first open it
 * creates five tables (contact data rows, raw contacts, phone lookup, call log and memos) plus
 * indexes on data, calls and memos. The table name constants are public so other classes can build
 * queries against them.
 */
package com.taltevio.mobilepstn.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactsDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "contacts.db";

    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_DATA = "data";

    public static final String TABLE_RAW_CONTACTS = "raw_contacts";

    public static final String TABLE_PHONE_LOOKUP = "phone_lookup";

    public static final String TABLE_CALL_LOG = "calls";

    public static final String TABLE_MEMO = "memos";

    private static ContactsDatabaseHelper instance = null;

    private ContactsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * A double-checked lock creates the helper on the first call. The context from that first call
     * is the one kept, and later contexts are ignored.
     */
    public static ContactsDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ContactsDatabaseHelper.class) {
                if (instance == null) {
                    instance = new ContactsDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite does not enforce the length in varchar(0), so these columns store text of any
        // size with TEXT affinity.
        final String CREATE_TABLE_DATA = "create table if not exists " + TABLE_DATA
                + " (_id integer primary key autoincrement, raw_contact_id integer, mimetype_id integer,"
                + "data1 varchar(0),data2 varchar(0),data4 varchar(0),data7 varchar(0),data8 varchar(0),data9 varchar(0),data15 varchar(0),data16 varchar(0),data17 varchar(0),headimage_path varchar(0));";


        final String CREATE_TABLE_calls = "create table if not exists " + TABLE_CALL_LOG
                + " (_id integer primary key autoincrement,"
                + "name varchar(0),"
                + "pinyin varchar(0),"
                + "log_image_key varchar(0),"
                + "call_log_image varchar(0), "
                + "number varchar(0), "
                + "date integer,"
                + "duration integer,"
                + "type integer,"
                + "min_match_phone varchar(0)"
                + ");";


        final String CREATE_TABLE_raw_contacts = "create table if not exists " + TABLE_RAW_CONTACTS
                + " (_id integer primary key autoincrement,"
                + "contact_id integer);";

        final String CREATE_TABLE_memos =
                "create table if not exists " + TABLE_MEMO
                        + " (_id integer primary key autoincrement, "
                        + "name text,"
                        + "pinyin text,"
                        + "image_key text,"
                        + "memo_image text,"
                        + "phone_number text,"
                        + "file_type integer,"
                        + "file_path text,"
                        + "time integer,"
                        + "min_match text)";

        // phone_lookup has no primary key, so duplicate rows are accepted.
        final String CREATE_TABLE_lookup =
                "create table if not exists " + TABLE_PHONE_LOOKUP
                        + " (raw_contact_id integer,"
                        + "number text,"
                        + "min_match text" + ");";


        // "if not exists" lets each statement pass when the object already exists. The tables are
        // created first because each index needs its table.
        try {
            db.execSQL(CREATE_TABLE_DATA);
            db.execSQL(CREATE_TABLE_calls);
            db.execSQL(CREATE_TABLE_raw_contacts);
            db.execSQL(CREATE_TABLE_memos);
            db.execSQL(CREATE_TABLE_lookup);
            db.execSQL("create index if not exists data_index" + " on " + TABLE_DATA + "(raw_contact_id" + ")");
            // A composite index, so lookups can use it only when they filter on name, its leftmost
            // column.
            db.execSQL("create index if not exists call_log_index on " + TABLE_CALL_LOG + "(" + "name,log_image_key,min_match_phone" + ")");
            db.execSQL("create index if not exists memos_index on "
                    + TABLE_MEMO + "(" + "name,image_key,min_match" + ")");
        } catch (SQLException e) {
            // Rethrowing lets the failure escape onCreate. SQLiteOpenHelper then rolls back and
            // leaves the version unset, so creation is tried again on the next open.
            throw e;
        }

    }

    /**
     * Runs only when DATABASE_VERSION is above the stored version, so it never runs on files
     * created at version 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
