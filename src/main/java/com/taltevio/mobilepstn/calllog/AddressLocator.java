/*
 * Maps a phone number to the place stored for its prefix in a local SQLite table. The database is
 * opened read-only on every call and closed before the method returns. The number is cut down to
 * digits and plus signs and its country prefix is removed. One or two candidate codes are then
 * tried in order, and the first match wins.
 */
package com.taltevio.mobilepstn.calllog;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 号码归属地查询. Reads files/address.db, which MiscUtils.copyAddressDatabase copies from
 * res/raw/address: table address(code, location), where code is a 7-digit mobile prefix or a
 * fixed-line area code such as "010" or "0755".
 */
public final class AddressLocator {

    /**
     * Returns the place of the number, or "" when it is unknown or the lookup fails.
     */
    public static String findAddress(Context context, String number) {
        // A number starting with two spaces returns at once, without opening the database.
        if (number.startsWith("  ")) {
            return "";
        }
        String digits = number.replaceAll("[^0-9+]", "");
        if (digits.startsWith("+86")) {
            digits = digits.substring(3);
        } else if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        }
        String[] codes;
        // Example: "+86 139 1234 5678" becomes "13912345678" and is looked up as "1391234".
        // "0755-1234567" tries "075" first, then "0755", so a 3-digit area code wins when both
        // codes exist.
        if (digits.startsWith("1") && digits.length() >= 7) {
            codes = new String[]{digits.substring(0, 7)};
        } else if (digits.startsWith("0") && digits.length() >= 4) {
            codes = new String[]{digits.substring(0, 3), digits.substring(0, 4)};
        } else {
            return "";
        }
        File db = new File(context.getFilesDir(), "address.db");
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(db.getPath(), null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            for (String code : codes) {
                cursor = database.rawQuery("SELECT location FROM address WHERE code = ?", new String[]{code});
                if (cursor.moveToFirst()) {
                    // Returning here still runs the finally block, which closes this cursor and
                    // the database.
                    return cursor.getString(0);
                }
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return "";
    }
}
