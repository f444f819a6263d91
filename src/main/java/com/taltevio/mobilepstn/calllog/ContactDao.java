/*
 * Stores contacts in a local SQLite schema and keeps the matching rows of the calls and memos
 * tables in step with them. Each contact is one raw_contacts row whose _id is the raw_contact_id
 * of many data rows; each data row is tagged by mimetype_id and holds its value in data1, or in
 * data2, data4, data7 to data9 and data15 to data17 for type, address parts, photo and custom
 * label. Every phone number is also indexed in phone_lookup under toMinMatch, a reversed suffix of
 * the number. Calls and memos are tied to a contact by that key plus a name and a computeImageKey
 * photo key, so insertContact, updateContact and deleteContact rewrite those rows inside the same
 * transaction as their own changes. Readers rebuild ContactInfo objects from the data rows; most
 * public methods first set the shared database field from the helper, and loadContact with false
 * instead reads whatever that field already holds.
 */
package com.taltevio.mobilepstn.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.taltevio.mobilepstn.db.ContactsDatabaseHelper;
import com.taltevio.mobilepstn.model.Address;
import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.model.ContactPair;
import com.taltevio.mobilepstn.model.LabeledValue;
import com.taltevio.mobilepstn.model.PhoneEntry;

import java.util.ArrayList;
import java.util.Iterator;

public final class ContactDao
{
    /**
     * Handle set by the most recent method that opened one. loadContact(id, false) reads it
     * without reopening, so it must already be set by a call such as findContact before that form
     * is used.
     */
    private SQLiteDatabase database;
    /**
     * Obtained once from ContactsDatabaseHelper.getInstance in the constructor; every database
     * handle used by this class comes from it through getReadableDatabase or getWritableDatabase.
     */
    private ContactsDatabaseHelper dbHelper;

    /**
     * Opens nothing: the database field stays null until a method fetches a handle, so calling
     * loadContact(id, false) on a fresh instance would dereference null.
     */
    public ContactDao(final Context context)
    {
        dbHelper = ContactsDatabaseHelper.getInstance(context);
    }

    // Cheap fingerprint of the photo bytes; "000000" stands for "no photo".
    private static String computeImageKey(final byte[] image)
    {
        // A null photo maps to the key that calls and memos rows carry when they show no picture,
        // so a contact without a photo matches those rows.
        if (image == null)
            return "000000";
        // Sums the array length and the signed values of the first, second, middle and last bytes
        // and prints the sum in decimal; e.g. bytes {1, 2, 3, 4} give 4 + 1 + 2 + 3 + 4 = "14". A
        // non-null array needs at least two bytes for image[1]. Different photos can share a key,
        // so an equal key does not prove an equal photo.
        return new StringBuilder(String.valueOf(image.length + image[0] + image[1] + image[(image.length / 2)] + image[(-1 + image.length)])).toString();
    }

    // Reversed trailing digits of a number, used to match numbers regardless of their prefix.
    private static String toMinMatch(final String number)
    {
        // Null or empty input gives an empty key. insertContact and updateContact skip empty
        // numbers, so none of the phone_lookup rows they write carries this empty key.
        if (TextUtils.isEmpty(number))
            return "";
        // Reversing puts the last digit first, so a prefix of the reversed text keeps the tail of
        // the number, the part that stays the same whether or not a prefix is dialled.
        StringBuffer localStringBuffer = new StringBuffer(number).reverse();
        String reversed = localStringBuffer.toString();
        // The reversed text has the same length as the input, so the tests below are on the length
        // of the number itself.
        int length = reversed.length();
        // Eleven- or twelve-character numbers starting with "0" keep only their last seven digits;
        // e.g. "02112345678" reverses to "87654321120" and yields "8765432".
        if ((length == 12) && (number.startsWith("0")))
            return localStringBuffer.substring(0, 7);
        if ((length == 11) && (number.startsWith("0")))
            return localStringBuffer.substring(0, 7);
        // Other numbers of eleven characters or more keep their last eleven, so "13812345678"
        // gives "87654321831" and "+8613812345678" gives the same key, which lets both forms find
        // one contact.
        if (length >= 11)
            return localStringBuffer.substring(0, 11);
        // Eight to ten characters keep the last seven; e.g. "12345678" gives "8765432".
        if (length > 7)
            return localStringBuffer.substring(0, 7);
        // Seven characters or fewer are used whole, only reversed; e.g. "12345" gives "54321".
        return reversed;
    }

    /**
     * Creates one contact and returns the new raw_contacts _id, which becomes the raw_contact_id
     * of every data and phone_lookup row written here. If that first insert fails,
     * SQLiteDatabase.insert returns -1 and the following rows are written under raw_contact_id -1,
     * the value deleteContact skips when it looks for other contacts.
     */
    public final long insertContact(final ContactInfo contactInfo)
    {
        // The handle is kept in the shared field, so a later loadContact(id, false) would reuse
        // this writable handle.
        this.database = this.dbHelper.getWritableDatabase();
        // The matching setTransactionSuccessful and endTransaction are at the end of the method;
        // all inserts and the calls and memos updates below run inside this transaction.
        this.database.beginTransaction();
        ContentValues localContentValues = new ContentValues();
        // An empty ContentValues is accepted only through the nullColumnHack: SQLite receives an
        // insert that sets contact_id to NULL, so a row with a fresh _id is still created.
        long l = this.database.insert("raw_contacts", "contact_id", localContentValues);
        String name = contactInfo.getName();

        // One ContentValues is reused for every row, so each row starts with clear() to keep
        // columns of the previous row, such as data2 or data16, out of it.
        localContentValues.clear();
        localContentValues.put("raw_contact_id", Long.valueOf(l));
        // The name goes in a mimetype 7 row, the row that loadContact, deleteContact,
        // updateContact and lookupNameByNumber read back as the contact's name.
        localContentValues.put("data1", name);
        localContentValues.put("mimetype_id", Integer.valueOf(7));
        this.database.insert("data", "raw_contact_id", localContentValues);
        // Each single-valued field gets its own row even when its value is null, so updateContact,
        // which only updates existing rows, always finds one to change.
        localContentValues.clear();
        localContentValues.put("raw_contact_id", Long.valueOf(l));
        localContentValues.put("data1", contactInfo.getNumber());
        localContentValues.put("mimetype_id", Integer.valueOf(101));
        this.database.insert("data", "raw_contact_id", localContentValues);
        localContentValues.clear();
        localContentValues.put("raw_contact_id", Long.valueOf(l));
        localContentValues.put("data1", contactInfo.getPinyin());
        localContentValues.put("mimetype_id", Integer.valueOf(3));
        this.database.insert("data", "raw_contact_id", localContentValues);
        localContentValues.clear();
        localContentValues.put("raw_contact_id", Long.valueOf(l));
        localContentValues.put("data1", contactInfo.getOrganization());
        localContentValues.put("mimetype_id", Integer.valueOf(4));
        this.database.insert("data", "raw_contact_id", localContentValues);
        localContentValues.clear();
        localContentValues.put("raw_contact_id", Long.valueOf(l));
        localContentValues.put("data1", contactInfo.getNickname());
        localContentValues.put("mimetype_id", Integer.valueOf(13));
        this.database.insert("data", "raw_contact_id", localContentValues);
        localContentValues.clear();
        localContentValues.put("raw_contact_id", Long.valueOf(l));
        localContentValues.put("data1", contactInfo.getGroup());
        localContentValues.put("mimetype_id", Integer.valueOf(102));
        this.database.insert("data", "raw_contact_id", localContentValues);

        // The value from getSource is stored as mimetype 103 and is the value copied into the
        // pinyin column of calls and memos below; deleteContact and updateContact copy the same
        // 103 row into that column.
        String pinyin = contactInfo.getSource();
        localContentValues.clear();
        localContentValues.put("raw_contact_id", Long.valueOf(l));
        localContentValues.put("data1", pinyin);
        localContentValues.put("mimetype_id", Integer.valueOf(103));
        this.database.insert("data", "raw_contact_id", localContentValues);
        // The photo goes in the blob column data15 under mimetype 10; a null photo still creates
        // the row, which updateContact later overwrites.
        byte[] photo = contactInfo.getPhoto();
        localContentValues.clear();
        localContentValues.put("raw_contact_id", Long.valueOf(l));
        localContentValues.put("data15", photo);
        localContentValues.put("mimetype_id", Integer.valueOf(10));
        this.database.insert("data", "raw_contact_id", localContentValues);
        ArrayList<PhoneEntry> localArrayList = contactInfo.getPhoneNumbers();
        // A null or empty phone list writes no phone rows and no phone_lookup rows, and leaves
        // calls and memos unchanged.
        if ((localArrayList != null) && (localArrayList.size() != 0))
        {
            Iterator<PhoneEntry> localIterator = localArrayList.iterator();
            while (localIterator.hasNext())
            {
                PhoneEntry localPhoneEntry = localIterator.next();
                int type = localPhoneEntry.getType();
                String number = localPhoneEntry.getNumber();
                // Empty numbers are skipped entirely, before any data, lookup, calls or memos
                // change.
                if (!TextUtils.isEmpty(number))
                {
                    // Computed once per number and reused for the phone_lookup row and for
                    // matching calls and memos.
                    String minMatch = toMinMatch(number);
                    // Types 1 to 7 differ only in the data2 value and type 8 also stores a custom
                    // label. Any other type writes no data row but, since the lookup insert
                    // follows the switch, still gets a phone_lookup row.
                    switch (type)
                    {
                        case 1:
                            localContentValues.clear();
                            localContentValues.put("raw_contact_id", Long.valueOf(l));
                            localContentValues.put("data1", number);
                            localContentValues.put("data2", Integer.valueOf(1));
                            localContentValues.put("mimetype_id", Integer.valueOf(5));
                            this.database.insert("data", "raw_contact_id", localContentValues);
                            break;
                        case 2:
                            localContentValues.clear();
                            localContentValues.put("raw_contact_id", Long.valueOf(l));
                            localContentValues.put("data1", number);
                            localContentValues.put("data2", Integer.valueOf(2));
                            localContentValues.put("mimetype_id", Integer.valueOf(5));
                            this.database.insert("data", "raw_contact_id", localContentValues);
                            break;
                        case 3:
                            localContentValues.clear();
                            localContentValues.put("raw_contact_id", Long.valueOf(l));
                            localContentValues.put("data1", number);
                            localContentValues.put("data2", Integer.valueOf(3));
                            localContentValues.put("mimetype_id", Integer.valueOf(5));
                            this.database.insert("data", "raw_contact_id", localContentValues);
                            break;
                        case 4:
                            localContentValues.clear();
                            localContentValues.put("raw_contact_id", Long.valueOf(l));
                            localContentValues.put("data1", number);
                            localContentValues.put("data2", Integer.valueOf(4));
                            localContentValues.put("mimetype_id", Integer.valueOf(5));
                            this.database.insert("data", "raw_contact_id", localContentValues);
                            break;
                        case 5:
                            localContentValues.clear();
                            localContentValues.put("raw_contact_id", Long.valueOf(l));
                            localContentValues.put("data1", number);
                            localContentValues.put("data2", Integer.valueOf(5));
                            localContentValues.put("mimetype_id", Integer.valueOf(5));
                            this.database.insert("data", "raw_contact_id", localContentValues);
                            break;
                        case 6:
                            localContentValues.clear();
                            localContentValues.put("raw_contact_id", Long.valueOf(l));
                            localContentValues.put("data1", number);
                            localContentValues.put("data2", Integer.valueOf(6));
                            localContentValues.put("mimetype_id", Integer.valueOf(5));
                            this.database.insert("data", "raw_contact_id", localContentValues);
                            break;
                        case 7:
                            localContentValues.clear();
                            localContentValues.put("raw_contact_id", Long.valueOf(l));
                            localContentValues.put("data1", number);
                            localContentValues.put("data2", Integer.valueOf(7));
                            localContentValues.put("mimetype_id", Integer.valueOf(5));
                            this.database.insert("data", "raw_contact_id", localContentValues);
                            break;
                        case 8:
                        {
                            // For the custom type the label id is taken from getDuration and
                            // stored in data16, with the label text in data17; loadContact and the
                            // list readers rebuild the labelled PhoneEntry from these two columns.
                            int labelId = localPhoneEntry.getDuration();
                            String label = localPhoneEntry.getLabel();
                            localContentValues.clear();
                            localContentValues.put("raw_contact_id", Long.valueOf(l));
                            localContentValues.put("data1", number);
                            localContentValues.put("data2", Integer.valueOf(8));
                            localContentValues.put("data16", Integer.valueOf(labelId));
                            localContentValues.put("data17", label);
                            localContentValues.put("mimetype_id", Integer.valueOf(5));
                            this.database.insert("data", "raw_contact_id", localContentValues);
                            break;
                        }
                        default:
                            break;
                    }
                    // Every non-empty number gets a phone_lookup row keyed by its min_match;
                    // findContact, lookupNameByNumber, phoneExists, getPhotoByNumber,
                    // deleteContact and updateContact reach contacts through these rows.
                    localContentValues.clear();
                    localContentValues.put("raw_contact_id", Long.valueOf(l));
                    localContentValues.put("number", number);
                    localContentValues.put("min_match", minMatch);
                    this.database.insert("phone_lookup", "number", localContentValues);
                    if (!TextUtils.isEmpty(minMatch))
                    {
                        // The query only tests whether any call uses this number; the update below
                        // narrows to calls that are still unnamed and without photo, so calls
                        // already showing another contact keep their name.
                        Cursor localCursor1 = this.database.query("calls", null, "min_match_phone=?", new String[]
                                {
                                        minMatch
                                }, null, null, null);
                        // A null or empty name is stored as "" so calls rows never get a null
                        // name; a NULL column would never equal the bound value in the name=?
                        // filters of deleteContact and updateContact.
                        if (TextUtils.isEmpty(name))
                            name = "";
                        // moveToNext serves only as an existence test; no column of the found call
                        // is read.
                        if (localCursor1.moveToNext())
                        {
                            localContentValues.clear();
                            String imageKey = computeImageKey(photo);
                            localContentValues.put("name", name);
                            localContentValues.put("pinyin", pinyin);
                            localContentValues.put("log_image_key", imageKey);
                            localContentValues.put("call_log_image", photo);
                            // Example: with calls for "13812345678" stored as name "" and key
                            // "000000", inserting a contact "Ann" with that number and no photo
                            // sets those calls to name "Ann", key "000000" and a null image.
                            this.database.update("calls", localContentValues, "min_match_phone=? and name=? and log_image_key=?", new String[]{minMatch, "", "000000"});
                        }
                        // The cursor is closed on both paths, whether or not a call was found.
                        localCursor1.close();
                    }
                    if (!TextUtils.isEmpty(minMatch))
                    {
                        // Memos follow the same rule as calls, with min_match, image_key and
                        // memo_image in place of min_match_phone, log_image_key and
                        // call_log_image.
                        Cursor localCursor2 = this.database.query("memos", new String[]
                                {
                                        "_id"
                                }, "min_match=?", new String[]
                                {
                                        minMatch
                                }, null, null, null);
                        if (TextUtils.isEmpty(name))
                            name = "";
                        if (localCursor2.moveToNext())
                        {
                            localContentValues.clear();
                            String imageKey = computeImageKey(photo);
                            localContentValues.put("name", name);
                            localContentValues.put("pinyin", pinyin);
                            localContentValues.put("image_key", imageKey);
                            localContentValues.put("memo_image", photo);
                            this.database.update("memos", localContentValues, "min_match=? and name=? and image_key=?", new String[]{minMatch, "", "000000"});
                        }
                        localCursor2.close();
                    }
                }
            }
        }
        // Labeled values become mimetype 1 rows with their type in data2; empty values are skipped
        // and types outside 1 to 5 write nothing.
        ArrayList<LabeledValue> localArrayList1 = contactInfo.getLabeledValues();
        if ((localArrayList1 != null) && (localArrayList1.size() != 0))
        {
            Iterator<LabeledValue> localIterator1 = localArrayList1.iterator();
            while (localIterator1.hasNext())
            {
                LabeledValue localLabeledValue = localIterator1.next();
                int type = localLabeledValue.getType();
                String value = localLabeledValue.getNumber();
                if (!TextUtils.isEmpty(value))
                    switch (type)
                    {
                        default:
                            break;
                        case 1:
                            localContentValues.clear();
                            localContentValues.put("raw_contact_id", Long.valueOf(l));
                            localContentValues.put("data1", value);
                            localContentValues.put("data2", Integer.valueOf(1));
                            localContentValues.put("mimetype_id", Integer.valueOf(1));
                            this.database.insert("data", "raw_contact_id", localContentValues);
                            break;
                        case 2:
                            localContentValues.clear();
                            localContentValues.put("raw_contact_id", Long.valueOf(l));
                            localContentValues.put("data1", value);
                            localContentValues.put("data2", Integer.valueOf(2));
                            localContentValues.put("mimetype_id", Integer.valueOf(1));
                            this.database.insert("data", "raw_contact_id", localContentValues);
                            break;
                        case 3:
                            localContentValues.clear();
                            localContentValues.put("raw_contact_id", Long.valueOf(l));
                            localContentValues.put("data1", value);
                            localContentValues.put("data2", Integer.valueOf(3));
                            localContentValues.put("mimetype_id", Integer.valueOf(1));
                            this.database.insert("data", "raw_contact_id", localContentValues);
                            break;
                        case 4:
                            localContentValues.clear();
                            localContentValues.put("raw_contact_id", Long.valueOf(l));
                            localContentValues.put("data1", value);
                            localContentValues.put("data2", Integer.valueOf(4));
                            localContentValues.put("mimetype_id", Integer.valueOf(1));
                            this.database.insert("data", "raw_contact_id", localContentValues);
                            break;
                        case 5:
                            // Type 5 is the labelled type: the label id from getDuration goes to
                            // data16 and the label text to data17; as the last case it needs no
                            // break.
                            int labelId = localLabeledValue.getDuration();
                            String label = localLabeledValue.getLabel();
                            localContentValues.clear();
                            localContentValues.put("raw_contact_id", Long.valueOf(l));
                            localContentValues.put("data1", value);
                            localContentValues.put("data2", Integer.valueOf(5));
                            localContentValues.put("data16", Integer.valueOf(labelId));
                            localContentValues.put("data17", label);
                            localContentValues.put("mimetype_id", Integer.valueOf(1));
                            this.database.insert("data", "raw_contact_id", localContentValues);
                    }
            }
        }
        // getCallLogs holds Address objects; each becomes a mimetype 8 row with street, city,
        // region and postcode in data4, data7, data8 and data9 and no data1.
        ArrayList<Address> localArrayList2 = contactInfo.getCallLogs();
        if ((localArrayList2 != null) && (localArrayList2.size() != 0))
        {
            Iterator<Address> localIterator2 = localArrayList2.iterator();
            while (localIterator2.hasNext())
            {
                Address localAddress = localIterator2.next();
                int type = localAddress.getType();
                String street = localAddress.getStreet();
                String city = localAddress.getCity();
                String region = localAddress.getRegion();
                String postcode = localAddress.getPostcode();
                // An address whose four parts are all empty is dropped, but a single non-empty
                // part is enough to store all four, empty ones included.
                if ((TextUtils.isEmpty(street)) && (TextUtils.isEmpty(city)) && (TextUtils.isEmpty(region)) && (TextUtils.isEmpty(postcode)))
                    continue;
                switch (type)
                {
                    default:
                        break;
                    case 1:
                        localContentValues.clear();
                        localContentValues.put("raw_contact_id", Long.valueOf(l));
                        localContentValues.put("data2", Integer.valueOf(1));
                        localContentValues.put("mimetype_id", Integer.valueOf(8));
                        localContentValues.put("data4", street);
                        localContentValues.put("data7", city);
                        localContentValues.put("data8", region);
                        localContentValues.put("data9", postcode);
                        this.database.insert("data", "raw_contact_id", localContentValues);
                        break;
                    case 2:
                        localContentValues.clear();
                        localContentValues.put("raw_contact_id", Long.valueOf(l));
                        localContentValues.put("data2", Integer.valueOf(2));
                        localContentValues.put("mimetype_id", Integer.valueOf(8));
                        localContentValues.put("data4", street);
                        localContentValues.put("data7", city);
                        localContentValues.put("data8", region);
                        localContentValues.put("data9", postcode);
                        this.database.insert("data", "raw_contact_id", localContentValues);
                        break;
                    case 3:
                        localContentValues.clear();
                        localContentValues.put("raw_contact_id", Long.valueOf(l));
                        localContentValues.put("data2", Integer.valueOf(3));
                        localContentValues.put("mimetype_id", Integer.valueOf(8));
                        localContentValues.put("data4", street);
                        localContentValues.put("data7", city);
                        localContentValues.put("data8", region);
                        localContentValues.put("data9", postcode);
                        this.database.insert("data", "raw_contact_id", localContentValues);
                        break;
                    case 4:
                        // Type 4 carries a custom label, read from getLabelId, into data16 and
                        // data17, the same columns the phone and labeled-value rows use.
                        int labelId = localAddress.getLabelId();
                        String label = localAddress.getLabel();
                        localContentValues.clear();
                        localContentValues.put("raw_contact_id", Long.valueOf(l));
                        localContentValues.put("data2", Integer.valueOf(4));
                        localContentValues.put("mimetype_id", Integer.valueOf(8));
                        localContentValues.put("data4", street);
                        localContentValues.put("data7", city);
                        localContentValues.put("data8", region);
                        localContentValues.put("data9", postcode);
                        localContentValues.put("data16", Integer.valueOf(labelId));
                        localContentValues.put("data17", label);
                        this.database.insert("data", "raw_contact_id", localContentValues);
                        break;
                }
            }
        }
        // The notes row is written last and always, even when the notes are null, so updateContact
        // can later update it.
        String notes = contactInfo.getNotes();
        localContentValues.clear();
        localContentValues.put("raw_contact_id", Long.valueOf(l));
        localContentValues.put("data1", notes);
        localContentValues.put("mimetype_id", Integer.valueOf(12));
        this.database.insert("data", "raw_contact_id", localContentValues);
        // Marks the transaction for commit; endTransaction then commits the inserts and the calls
        // and memos updates together.
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
        return l;
    }

    /**
     * Builds a ContactInfo from the data rows of one contact. With openDatabase false, the method
     * uses the database already held in the field, so it must follow another call that opened one;
     * findContact relies on this. Photo rows (mimetype 10) are not read, so setPhoto is not called
     * here.
     */
    public final ContactInfo loadContact(final int id, Boolean openDatabase)
    {
        // openDatabase must not be null, since it is unboxed here.
        if (openDatabase.booleanValue())
            this.database = this.dbHelper.getReadableDatabase();
        ContactInfo localContactInfo = new ContactInfo();
        localContactInfo.setId(id);
        ArrayList<PhoneEntry> localArrayList = new ArrayList<PhoneEntry>();
        ArrayList<LabeledValue> localArrayList1 = new ArrayList<LabeledValue>();
        ArrayList<Address> localArrayList2 = new ArrayList<Address>();
        // The id is bound as text; every data row of the contact is visited once, and
        // single-valued mimetypes overwrite their field, so if the contact had two name rows the
        // one the query returns later wins.
        Cursor localCursor = this.database.query("data", null, "raw_contact_id=?", new String[]
                {
                        new StringBuilder(String.valueOf(id)).toString()
                }, null, null, null);
        while (localCursor.moveToNext())
        {
            // mimetype_id decides which field or list the row feeds; data1 is read for every row
            // even though address rows are decoded from other columns.
            int mimetype = localCursor.getInt(localCursor.getColumnIndex("mimetype_id"));
            String value = localCursor.getString(localCursor.getColumnIndex("data1"));
            switch (mimetype)
            {
                // Labeled values: types 1 to 4 keep only value and type, type 5 also reads the
                // label columns, and any other data2 value is dropped.
                case 1:
                    int labeledType = localCursor.getInt(localCursor.getColumnIndex("data2"));
                    switch (labeledType)
                    {
                        default:
                            break;
                        case 1:
                            localArrayList1.add(new LabeledValue(value, labeledType));
                            break;
                        case 2:
                            localArrayList1.add(new LabeledValue(value, labeledType));
                            break;
                        case 3:
                            localArrayList1.add(new LabeledValue(value, labeledType));
                            break;
                        case 4:
                            localArrayList1.add(new LabeledValue(value, labeledType));
                            break;
                        case 5:
                            int labelId = localCursor.getInt(localCursor.getColumnIndex("data16"));
                            String label = localCursor.getString(localCursor.getColumnIndex("data17"));
                            localArrayList1.add(new LabeledValue(value, labeledType, labelId, label));
                    }
                    break;
                case 3:
                    localContactInfo.setPinyin(value);
                    break;
                case 4:
                    localContactInfo.setOrganization(value);
                    break;
                case 5:
                    // Phone rows: types 1 to 7 build a plain PhoneEntry, type 8 adds the label id
                    // and text from data16 and data17, and any other data2 value is dropped.
                    int phoneType = localCursor.getInt(localCursor.getColumnIndex("data2"));
                    switch (phoneType)
                    {
                        default:
                            break;
                        case 1:
                            localArrayList.add(new PhoneEntry(value, phoneType));
                            break;
                        case 2:
                            localArrayList.add(new PhoneEntry(value, phoneType));
                            break;
                        case 3:
                            localArrayList.add(new PhoneEntry(value, phoneType));
                            break;
                        case 4:
                            localArrayList.add(new PhoneEntry(value, phoneType));
                            break;
                        case 5:
                            localArrayList.add(new PhoneEntry(value, phoneType));
                            break;
                        case 6:
                            localArrayList.add(new PhoneEntry(value, phoneType));
                            break;
                        case 7:
                            localArrayList.add(new PhoneEntry(value, phoneType));
                            break;
                        case 8:
                            int labelId = localCursor.getInt(localCursor.getColumnIndex("data16"));
                            String label = localCursor.getString(localCursor.getColumnIndex("data17"));
                            localArrayList.add(new PhoneEntry(value, phoneType, labelId, label));
                    }
                    break;
                case 7:
                    localContactInfo.setName(value);
                    break;
                case 8:
                    // Address rows are decoded from data4, data7, data8 and data9; only type 4
                    // reads the label columns, and other types are dropped.
                    int addressType = localCursor.getInt(localCursor.getColumnIndex("data2"));
                    switch (addressType)
                    {
                        default:
                            break;
                        case 1:
                            String homeStreet = localCursor.getString(localCursor.getColumnIndex("data4"));
                            String homeCity = localCursor.getString(localCursor.getColumnIndex("data7"));
                            String homeRegion = localCursor.getString(localCursor.getColumnIndex("data8"));
                            String homePostcode = localCursor.getString(localCursor.getColumnIndex("data9"));
                            localArrayList2.add(new Address(addressType, homeStreet, homeCity, homeRegion, homePostcode));
                            break;
                        case 2:
                            String workStreet = localCursor.getString(localCursor.getColumnIndex("data4"));
                            String workCity = localCursor.getString(localCursor.getColumnIndex("data7"));
                            String workRegion = localCursor.getString(localCursor.getColumnIndex("data8"));
                            String workPostcode = localCursor.getString(localCursor.getColumnIndex("data9"));
                            localArrayList2.add(new Address(addressType, workStreet, workCity, workRegion, workPostcode));
                            break;
                        case 3:
                            String otherStreet = localCursor.getString(localCursor.getColumnIndex("data4"));
                            String otherCity = localCursor.getString(localCursor.getColumnIndex("data7"));
                            String otherRegion = localCursor.getString(localCursor.getColumnIndex("data8"));
                            String otherPostcode = localCursor.getString(localCursor.getColumnIndex("data9"));
                            localArrayList2.add(new Address(addressType, otherStreet, otherCity, otherRegion, otherPostcode));
                            break;
                        case 4:
                            String customStreet = localCursor.getString(localCursor.getColumnIndex("data4"));
                            String customCity = localCursor.getString(localCursor.getColumnIndex("data7"));
                            String customRegion = localCursor.getString(localCursor.getColumnIndex("data8"));
                            String customPostcode = localCursor.getString(localCursor.getColumnIndex("data9"));
                            int labelId = localCursor.getInt(localCursor.getColumnIndex("data16"));
                            String label = localCursor.getString(localCursor.getColumnIndex("data17"));
                            localArrayList2.add(new Address(addressType, customStreet, customCity, customRegion, customPostcode, labelId, label));
                    }
                    break;
                case 12:
                    localContactInfo.setNotes(value);
                    break;
                case 13:
                    localContactInfo.setNickname(value);
                    break;
                case 101:
                    localContactInfo.setNumber(value);
                    break;
                case 102:
                    localContactInfo.setGroup(value);
                    break;
                case 103:
                    localContactInfo.setSource(value);
            }
        }
        localCursor.close();
        openDatabase.booleanValue();
        // The lists are attached even when empty, so callers get empty lists rather than null for
        // a contact without such rows.
        localContactInfo.setPhoneNumbers(localArrayList);
        localContactInfo.setLabeledValues(localArrayList1);
        localContactInfo.setCallLogs(localArrayList2);
        return localContactInfo;
    }

    /**
     * Looks among the contacts sharing number's min_match for one whose name and photo key equal
     * the given ones and whose phone list holds a number with the same min_match, and returns it.
     * When none qualifies it returns the last candidate loaded, or an empty ContactInfo if
     * phone_lookup had no row for the number.
     */
    public final ContactInfo findContact(String name, byte[] photo, String number)
    {
        // A null or empty name is compared as "", so it matches only candidates whose stored name
        // is exactly "".
        boolean nameEmpty = TextUtils.isEmpty(name);
        String matchName = "";
        if (!nameEmpty)
            matchName = name;
        // A null photo gives "000000", which matches candidates without a photo row or with a null
        // photo blob, since getContactPhoto returns null for both.
        String imageKey = computeImageKey(photo);
        // This key is compared with each candidate's numbers; the query below computes the same
        // key again for its argument.
        String minMatch = toMinMatch(number);
        ContactInfo localContactInfo = new ContactInfo();
        // The handle stays in the field so that loadContact(..., false) inside the loop can reuse
        // it.
        this.database = this.dbHelper.getReadableDatabase();
        Cursor localCursor = this.database.query("phone_lookup", new String[]
                {
                        "raw_contact_id"
                }, "min_match=?", new String[]
                {
                        toMinMatch(number)
                }, null, null, null);
        while (localCursor.moveToNext())
        {
            // loadContact does not read photos, so the photo is fetched separately through
            // getContactPhoto for the key comparison.
            localContactInfo = loadContact(localCursor.getInt(localCursor.getColumnIndex("raw_contact_id")), Boolean.valueOf(false));
            // A candidate with a null name never matches, since matchName is never null.
            if (matchName.equals(localContactInfo.getName()) && (imageKey.equals(computeImageKey(getContactPhoto(localContactInfo.getId())))))
            {
                // A candidate found through phone_lookup is accepted only if one of its loaded
                // phone entries gives the same key; lookup rows of types loadContact drops can
                // bring in a candidate that fails this test.
                Iterator<PhoneEntry> localIterator = localContactInfo.getPhoneNumbers().iterator();
                while (localIterator.hasNext())
                {
                    // Numbers with another key are passed over; e.g. an entry "12345678" gives
                    // "8765432" and is not accepted for "13812345678", whose key is "87654321831".
                    if (!minMatch.equals(toMinMatch(localIterator.next().getNumber())))
                        continue;
                    // The cursor is closed before the early return, since the shared close below
                    // is not reached on this path.
                    localCursor.close();
                    return localContactInfo;
                }
            }
        }
        localCursor.close();
        return localContactInfo;
    }

    /**
     * Returns the name of a contact owning number, first by an exact match on stored phone rows,
     * then by min_match through phone_lookup. A null number returns "" without opening the
     * database and a number with no match returns "". The result can be null when the name row
     * found holds null.
     */
    public final String lookupNameByNumber(final String number)
    {
        if (number == null)
            return "";
        String name = "";
        this.database = this.dbHelper.getReadableDatabase();
        // The exact search compares data1 with number as given, so "+8613812345678" does not find
        // a contact stored as "13812345678" here.
        Cursor localCursor1 = this.database.query("data", new String[]
                {
                        "raw_contact_id"
                }, "data1=? and mimetype_id=?", new String[]
                {
                        number, "5"
                }, null, null, null);
        // Only the first phone row with this exact text is used; if several contacts share it, the
        // query order decides whose name is returned.
        if (localCursor1.moveToNext())
        {
            String rawContactId = localCursor1.getString(localCursor1.getColumnIndex("raw_contact_id"));
            Cursor localCursor3 = this.database.query("data", new String[]
                    {
                            "data1"
                    }, "mimetype_id=? and raw_contact_id=?", new String[]
                    {
                            "7", rawContactId
                    }, null, null, null);
            String storedName = "";
            // A contact without a name row leaves storedName as "", which sends the method to the
            // fallback below.
            if (localCursor3.moveToNext())
                storedName = localCursor3.getString(localCursor3.getColumnIndex("data1"));
            localCursor3.close();
            name = storedName;
        }
        localCursor1.close();
        // The fallback also runs when the exact match found a contact whose name is empty or null,
        // so another contact with a similar number may supply the name.
        if (TextUtils.isEmpty(name))
        {
            // Example: with "13812345678" stored, a query for "+8613812345678" fails the exact
            // match, but both give min_match "87654321831", so this fallback finds the contact.
            String minMatch = toMinMatch(number);
            Cursor localCursor2 = this.database.query("phone_lookup", new String[]
                    {
                            "raw_contact_id"
                    }, "min_match=?", new String[]
                    {
                            minMatch
                    }, null, null, null);
            // As with the exact match, only the first lookup row is used when several contacts
            // share the key.
            if (localCursor2.moveToNext())
            {
                String rawContactId = localCursor2.getString(localCursor2.getColumnIndex("raw_contact_id"));
                Cursor localCursor4 = this.database.query("data", new String[]
                        {
                                "data1"
                        }, "mimetype_id=? and raw_contact_id=?", new String[]
                        {
                                "7", rawContactId
                        }, null, null, null);
                if (localCursor4.moveToNext())
                    name = localCursor4.getString(localCursor4.getColumnIndex("data1"));
                localCursor4.close();
            }
            localCursor2.close();
        }
        return name;
    }

    /**
     * Builds a ContactInfo for every raw_contacts row from all its data rows; unlike loadContact
     * it keeps any data2 type, and it never reads photos. Both cursors are closed in the finally
     * block, also when a read throws.
     */
    public final ArrayList<ContactInfo> getAllContacts()
    {
        ArrayList<ContactInfo> localArrayList = new ArrayList<ContactInfo>();
        Cursor localCursor1 = null;
        Cursor localCursor2 = null;
        this.database = this.dbHelper.getReadableDatabase();
        try
        {
            // Only _id is selected, so the loop reads it as column 0.
            localCursor1 = this.database.rawQuery("select _id from raw_contacts", null);
            while (localCursor1.moveToNext())
            {
                ContactInfo localContactInfo = new ContactInfo();
                ArrayList<PhoneEntry> localArrayList1 = new ArrayList<PhoneEntry>();
                ArrayList<LabeledValue> localArrayList2 = new ArrayList<LabeledValue>();
                ArrayList<Address> localArrayList3 = new ArrayList<Address>();
                ArrayList<ContactPair> localArrayList4 = new ArrayList<ContactPair>();
                // The id is kept as text so it can be bound directly to the data query and parsed
                // into the ContactInfo id afterwards.
                String rawContactId = localCursor1.getString(0);
                // One query per contact; its data rows are decoded by mimetype_id in the switch
                // below.
                localCursor2 = this.database.rawQuery("select * from data where raw_contact_id=?", new String[]
                        {
                                rawContactId
                        });
                while (localCursor2.moveToNext())
                {
                    switch (localCursor2.getInt(localCursor2.getColumnIndex("mimetype_id")))
                    {
                        case 0:
                        {
                            String pairName = localCursor2.getString(localCursor2.getColumnIndex("data2"));
                            String pairPhone = localCursor2.getString(localCursor2.getColumnIndex("data1"));
                            localArrayList4.add(new ContactPair(pairName, pairPhone));
                            break;
                        }
                        case 1:
                        {
                            int type = localCursor2.getInt(localCursor2.getColumnIndex("data2"));
                            String value = localCursor2.getString(localCursor2.getColumnIndex("data1"));
                            int labelId = localCursor2.getInt(localCursor2.getColumnIndex("data16"));
                            LabeledValue localLabeledValue;
                            // A non-zero label id selects the constructor that keeps the custom
                            // label from data17, whatever the type in data2; a zero id leaves the
                            // label out.
                            if (labelId != 0)
                            {
                                String label = localCursor2.getString(localCursor2.getColumnIndex("data17"));
                                localLabeledValue = new LabeledValue(value, type, labelId, label);
                            }
                            else
                                localLabeledValue = new LabeledValue(value, type);
                            localArrayList2.add(localLabeledValue);
                            break;
                        }
                        case 3:
                            localContactInfo.setPinyin(localCursor2.getString(localCursor2.getColumnIndex("data1")));
                            break;
                        case 4:
                            localContactInfo.setOrganization(localCursor2.getString(localCursor2.getColumnIndex("data1")));
                            break;
                        case 5:
                        {
                            int type = localCursor2.getInt(localCursor2.getColumnIndex("data2"));
                            String number = localCursor2.getString(localCursor2.getColumnIndex("data1"));
                            int labelId = localCursor2.getInt(localCursor2.getColumnIndex("data16"));
                            PhoneEntry localPhoneEntry;
                            // Same rule as for labeled values: a non-zero data16 keeps the custom
                            // label, otherwise a plain PhoneEntry is built.
                            if (labelId != 0)
                            {
                                String label = localCursor2.getString(localCursor2.getColumnIndex("data17"));
                                localPhoneEntry = new PhoneEntry(number, type, labelId, label);
                            }
                            else
                                localPhoneEntry = new PhoneEntry(number, type);
                            localArrayList1.add(localPhoneEntry);
                            break;
                        }
                        case 7:
                            localContactInfo.setName(localCursor2.getString(localCursor2.getColumnIndex("data1")));
                            break;
                        case 8:
                        {
                            // Address rows use data4, data7, data8 and data9 for the parts and the
                            // same data16 rule for the label.
                            int type = localCursor2.getInt(localCursor2.getColumnIndex("data2"));
                            String street = localCursor2.getString(localCursor2.getColumnIndex("data4"));
                            String city = localCursor2.getString(localCursor2.getColumnIndex("data7"));
                            String region = localCursor2.getString(localCursor2.getColumnIndex("data8"));
                            String postcode = localCursor2.getString(localCursor2.getColumnIndex("data9"));
                            int labelId = localCursor2.getInt(localCursor2.getColumnIndex("data16"));
                            Address localAddress;
                            if (labelId != 0)
                            {
                                String label = localCursor2.getString(localCursor2.getColumnIndex("data17"));
                                localAddress = new Address(type, street, city, region, postcode, labelId, label);
                            }
                            else
                                localAddress = new Address(type, street, city, region, postcode);
                            localArrayList3.add(localAddress);
                            break;
                        }
                        case 12:
                            localContactInfo.setNotes(localCursor2.getString(localCursor2.getColumnIndex("data1")));
                            break;
                        case 13:
                            localContactInfo.setNickname(localCursor2.getString(localCursor2.getColumnIndex("data1")));
                            break;
                        case 101:
                            localContactInfo.setNumber(localCursor2.getString(localCursor2.getColumnIndex("data1")));
                            break;
                        case 102:
                            localContactInfo.setGroup(localCursor2.getString(localCursor2.getColumnIndex("data1")));
                            break;
                        case 103:
                            localContactInfo.setSource(localCursor2.getString(localCursor2.getColumnIndex("data1")));
                            break;
                        default:
                            break;
                    }
                }
                localCursor2.close();
                // rawContactId is the _id read as text. Integer.valueOf requires it to fit in an int.
                localContactInfo.setId(Integer.valueOf(rawContactId).intValue());
                localContactInfo.setPhoneNumbers(localArrayList1);
                localContactInfo.setLabeledValues(localArrayList2);
                localContactInfo.setCallLogs(localArrayList3);
                localArrayList.add(localContactInfo);
            }
            return localArrayList;
        }
        finally
        {
            // localCursor2 may still be open if a read inside the inner loop threw, so the finally
            // closes both cursors on that path.
            if (localCursor2 != null)
                localCursor2.close();
            if (localCursor1 != null)
                localCursor1.close();
            this.database.isOpen();
        }
    }

    /**
     * Returns one page of contacts ordered by sort key (mimetype 102): count contacts from offset
     * on, so (20, 10) gives the 21st to 30th contacts. Only contacts with a 102
     * row are listed. Unlike getAllContacts, this method also loads photos.
     */
    public final ArrayList<ContactInfo> loadContactPage(final int offset, final int count)
    {
        ArrayList<ContactInfo> localArrayList = new ArrayList<ContactInfo>();
        Cursor localCursor1 = null;
        Cursor localCursor2 = null;
        this.database = this.dbHelper.getReadableDatabase();
        try
        {
            // The join gives one row per contact and group (102) row, ordered by the group text;
            // insertContact writes a 102 row for every contact it creates, even a null one, and
            // SQLite sorts NULL data1 values before any text, so such contacts come first.
            localCursor1 = this.database.rawQuery("select raw_contacts._id,data1 from raw_contacts,data where raw_contacts._id=data.raw_contact_id and data.mimetype_id=102 order by data1 limit ?,? ", new String[]
                    {
                            new StringBuilder(String.valueOf(offset)).toString(), new StringBuilder(String.valueOf(count)).toString()
                    });
            localCursor2 = null;
            while (localCursor1.moveToNext())
            {
                ContactInfo localContactInfo = new ContactInfo();
                ArrayList<PhoneEntry> localArrayList1 = new ArrayList<PhoneEntry>();
                ArrayList<LabeledValue> localArrayList2 = new ArrayList<LabeledValue>();
                ArrayList<Address> localArrayList3 = new ArrayList<Address>();
                ArrayList<ContactPair> localArrayList4 = new ArrayList<ContactPair>();
                // The id is read by column name from the join, where it keeps the name _id.
                String rawContactId = localCursor1.getString(localCursor1.getColumnIndex("_id"));
                localCursor2 = this.database.query("data", null, "raw_contact_id=?", new String[]
                        {
                                rawContactId
                        }, null, null, null);
                while (localCursor2.moveToNext())
                {
                    switch (localCursor2.getInt(localCursor2.getColumnIndex("mimetype_id")))
                    {
                        case 0:
                        {
                            String pairName = localCursor2.getString(localCursor2.getColumnIndex("data2"));
                            String pairPhone = localCursor2.getString(localCursor2.getColumnIndex("data1"));
                            localArrayList4.add(new ContactPair(pairName, pairPhone));
                            break;
                        }
                        case 1:
                        {
                            int type = localCursor2.getInt(localCursor2.getColumnIndex("data2"));
                            String value = localCursor2.getString(localCursor2.getColumnIndex("data1"));
                            int labelId = localCursor2.getInt(localCursor2.getColumnIndex("data16"));
                            LabeledValue localLabeledValue;
                            if (labelId != 0)
                            {
                                String label = localCursor2.getString(localCursor2.getColumnIndex("data17"));
                                localLabeledValue = new LabeledValue(value, type, labelId, label);
                            }
                            else
                                localLabeledValue = new LabeledValue(value, type);
                            localArrayList2.add(localLabeledValue);
                            break;
                        }
                        case 3:
                            localContactInfo.setPinyin(localCursor2.getString(localCursor2.getColumnIndex("data1")));
                            break;
                        case 4:
                            localContactInfo.setOrganization(localCursor2.getString(localCursor2.getColumnIndex("data1")));
                            break;
                        case 5:
                        {
                            int type = localCursor2.getInt(localCursor2.getColumnIndex("data2"));
                            String number = localCursor2.getString(localCursor2.getColumnIndex("data1"));
                            int labelId = localCursor2.getInt(localCursor2.getColumnIndex("data16"));
                            PhoneEntry localPhoneEntry;
                            if (labelId != 0)
                            {
                                String label = localCursor2.getString(localCursor2.getColumnIndex("data17"));
                                localPhoneEntry = new PhoneEntry(number, type, labelId, label);
                            }
                            else
                                localPhoneEntry = new PhoneEntry(number, type);
                            localArrayList1.add(localPhoneEntry);
                            break;
                        }
                        case 7:
                            localContactInfo.setName(localCursor2.getString(localCursor2.getColumnIndex("data1")));
                            break;
                        case 8:
                        {
                            int type = localCursor2.getInt(localCursor2.getColumnIndex("data2"));
                            String street = localCursor2.getString(localCursor2.getColumnIndex("data4"));
                            String city = localCursor2.getString(localCursor2.getColumnIndex("data7"));
                            String region = localCursor2.getString(localCursor2.getColumnIndex("data8"));
                            String postcode = localCursor2.getString(localCursor2.getColumnIndex("data9"));
                            int labelId = localCursor2.getInt(localCursor2.getColumnIndex("data16"));
                            Address localAddress;
                            if (labelId != 0)
                            {
                                String label = localCursor2.getString(localCursor2.getColumnIndex("data17"));
                                localAddress = new Address(type, street, city, region, postcode, labelId, label);
                            }
                            else
                                localAddress = new Address(type, street, city, region, postcode);
                            localArrayList3.add(localAddress);
                            break;
                        }
                        // Photo rows are decoded here too, so every contact of the page carries
                        // its blob.
                        case 10:
                            localContactInfo.setPhoto(localCursor2.getBlob(localCursor2.getColumnIndex("data15")));
                            break;
                        case 12:
                            localContactInfo.setNotes(localCursor2.getString(localCursor2.getColumnIndex("data1")));
                            break;
                        case 13:
                            localContactInfo.setNickname(localCursor2.getString(localCursor2.getColumnIndex("data1")));
                            break;
                        case 101:
                            localContactInfo.setNumber(localCursor2.getString(localCursor2.getColumnIndex("data1")));
                            break;
                        case 102:
                            localContactInfo.setGroup(localCursor2.getString(localCursor2.getColumnIndex("data1")));
                            break;
                        case 103:
                            localContactInfo.setSource(localCursor2.getString(localCursor2.getColumnIndex("data1")));
                            break;
                        default:
                            break;
                    }
                }
                localCursor2.close();
                // As in getAllContacts, the text id is parsed back into the int id.
                localContactInfo.setId(Integer.valueOf(rawContactId).intValue());
                localContactInfo.setPhoneNumbers(localArrayList1);
                localContactInfo.setLabeledValues(localArrayList2);
                localContactInfo.setCallLogs(localArrayList3);
                localArrayList.add(localContactInfo);
            }
            return localArrayList;
        }
        finally
        {
            if (localCursor2 != null)
                localCursor2.close();
            if (localCursor1 != null)
                localCursor1.close();
            this.database.isOpen();
        }
    }

    /**
     * Deletes a contact, its data rows and its phone_lookup rows in one transaction, and hands
     * each calls and memos row that showed it to another contact sharing the number, or returns it
     * to the unnamed state. The old name and photo key are read first because calls and memos are
     * matched on them after the data rows are gone.
     */
    public final void deleteContact(final int id)
    {
        this.database = this.dbHelper.getWritableDatabase();
        this.database.beginTransaction();
        // The defaults describe a contact without name row or photo row, the same values unnamed
        // calls and memos carry.
        String oldName = "";
        String oldImageKey = "000000";
        // Only the columns needed to recover the old name and photo key are read.
        Cursor localCursor1 = this.database.query("data", new String[]
                {
                        "mimetype_id", "data1", "data15"
                }, "raw_contact_id=?", new String[]
                {
                        new StringBuilder(String.valueOf(id)).toString()
                }, null, null, null);
        while (localCursor1.moveToNext())
        {
            int mimetype = localCursor1.getInt(localCursor1.getColumnIndex("mimetype_id"));
            switch (mimetype)
            {
                case 7:
                    oldName = localCursor1.getString(localCursor1.getColumnIndex("data1"));
                    // A null stored name is bound as "", as calls and memos store it.
                    if (oldName == null)
                        oldName = "";
                    break;
                case 10:
                    oldImageKey = computeImageKey(localCursor1.getBlob(localCursor1.getColumnIndex("data15")));
                    break;
            }
        }
        localCursor1.close();
        // raw_contacts and data rows go first; the phone_lookup rows are kept until each one has
        // been used to repair calls and memos in the loop below.
        this.database.delete("raw_contacts", "_id=?", new String[]
                {
                        new StringBuilder(String.valueOf(id)).toString()
                });
        this.database.delete("data", "raw_contact_id=?", new String[]
                {
                        new StringBuilder(String.valueOf(id)).toString()
                });
        // Each phone_lookup row of this contact gives one min_match whose calls and memos are
        // repaired.
        Cursor localCursor2 = this.database.query("phone_lookup", new String[]
                {
                        "min_match"
                }, "raw_contact_id=?", new String[]
                {
                        new StringBuilder(String.valueOf(id)).toString()
                }, null, null, null);
        while (localCursor2.moveToNext())
        {
            String minMatch = localCursor2.getString(localCursor2.getColumnIndex("min_match"));
            // Only calls carrying this contact's old name and photo key are changed, so calls of
            // another contact with the same number keep their values.
            Cursor localCursor3 = this.database.query("calls", new String[]
                    {
                            "name", "log_image_key", "call_log_image"
                    }, "min_match_phone=? and name=? and log_image_key=?", new String[]
                    {
                            minMatch, oldName, oldImageKey
                    }, null, null, null);
            if (localCursor3.moveToNext())
            {
                // Grouping by raw_contact_id lists each contact sharing the min_match once, this
                // contact included while its own lookup rows still exist.
                Cursor localCursor6 = this.database.query("phone_lookup", new String[]
                        {
                                "raw_contact_id"
                        }, "min_match=?", new String[]
                        {
                                minMatch
                        }, "raw_contact_id", null, null);
                // These defaults are the unnamed state, kept when no other contact shares the
                // number.
                String newName = "";
                String newPinyin = "";
                byte[] newPhoto = null;
                String newImageKey = "000000";
                while (localCursor6.moveToNext())
                {
                    int otherId = localCursor6.getInt(localCursor6.getColumnIndex("raw_contact_id"));
                    // The contact being deleted is skipped, and so is raw_contact_id -1, which
                    // insertContact writes when its raw_contacts insert fails.
                    if ((id == otherId) || (-1 == otherId))
                        continue;
                    Cursor localCursor7 = this.database.query("data", new String[]
                            {
                                    "data1", "mimetype_id", "data15"
                            }, "raw_contact_id=?", new String[]
                            {
                                    new StringBuilder(String.valueOf(otherId)).toString()
                            }, null, null, null);
                    while (localCursor7.moveToNext())
                    {
                        int mimetype = localCursor7.getInt(localCursor7.getColumnIndex("mimetype_id"));
                        switch (mimetype)
                        {
                            case 7:
                                // The 7 row gives the name, the 10 row the photo and its key, and
                                // the 103 row the value copied into the pinyin column.
                                newName = localCursor7.getString(localCursor7.getColumnIndex("data1"));
                                break;
                            case 10:
                                newPhoto = localCursor7.getBlob(localCursor7.getColumnIndex("data15"));
                                newImageKey = computeImageKey(newPhoto);
                                break;
                            case 103:
                                newPinyin = localCursor7.getString(localCursor7.getColumnIndex("data1"));
                                break;
                        }
                    }
                    localCursor7.close();
                    // the calls go to the first other contact sharing this number
                    break;
                }
                localCursor6.close();
                // Example: deleting contact 5 "Ann" whose number is also on contact 9 "Bob"
                // renames Ann's calls to "Bob" with Bob's photo key and image; if no other contact
                // had the number, the calls would become unnamed.
                ContentValues localContentValues2 = new ContentValues();
                // The calls pass to the other contact if it has a name or a photo; otherwise they
                // are reset to name "", key "000000" and no image, the state insertContact and
                // updateContact look for when they claim calls.
                if ((!TextUtils.isEmpty(newName)) || (newPhoto != null))
                {
                    localContentValues2.put("name", newName);
                    localContentValues2.put("pinyin", newPinyin);
                    localContentValues2.put("log_image_key", newImageKey);
                    localContentValues2.put("call_log_image", newPhoto);
                    this.database.update("calls", localContentValues2, "min_match_phone=? and name=? and log_image_key=?", new String[]{minMatch, oldName, oldImageKey});
                }
                else
                {
                    localContentValues2.put("name", "");
                    localContentValues2.put("pinyin", "");
                    localContentValues2.put("log_image_key", "000000");
                    localContentValues2.put("call_log_image", (byte[]) null);
                    this.database.update("calls", localContentValues2, "min_match_phone=? and name=? and log_image_key=?", new String[]
                            {
                                    minMatch, oldName, oldImageKey
                            });
                }
            }
            localCursor3.close();
            // Memos are repaired by the same test, but the loop below has no break, so every other
            // contact sharing the number is read, and each name, photo or 103 row found overwrites
            // the value taken from an earlier contact.
            Cursor localCursor4 = this.database.query("memos", new String[]
                    {
                            "_id"
                    }, "min_match=? and name=? and image_key=?", new String[]
                    {
                            minMatch, oldName, oldImageKey
                    }, null, null, null);
            if (localCursor4.moveToNext())
            {
                Cursor localCursor5 = this.database.query("phone_lookup", new String[]
                        {
                                "raw_contact_id"
                        }, "min_match=?", new String[]
                        {
                                minMatch
                        }, "raw_contact_id", null, null);
                String newName = "";
                String newPinyin = "";
                byte[] newPhoto = null;
                String newImageKey = "000000";
                while (localCursor5.moveToNext())
                {
                    int otherId = localCursor5.getInt(localCursor5.getColumnIndex("raw_contact_id"));
                    if ((id == otherId) || (-1 == otherId))
                        continue;
                    Cursor localCursor8 = this.database.query("data", new String[]
                            {
                                    "data1", "mimetype_id", "data15"
                            }, "raw_contact_id=?", new String[]
                            {
                                    new StringBuilder(String.valueOf(otherId)).toString()
                            }, null, null, null);
                    while (localCursor8.moveToNext())
                    {
                        int mimetype = localCursor8.getInt(localCursor8.getColumnIndex("mimetype_id"));
                        switch (mimetype)
                        {
                            case 7:
                                newName = localCursor8.getString(localCursor8.getColumnIndex("data1"));
                                break;
                            case 10:
                                newPhoto = localCursor8.getBlob(localCursor8.getColumnIndex("data15"));
                                newImageKey = computeImageKey(newPhoto);
                                break;
                            case 103:
                                newPinyin = localCursor8.getString(localCursor8.getColumnIndex("data1"));
                                break;
                        }
                    }
                    localCursor8.close();
                }
                localCursor5.close();
                ContentValues localContentValues1 = new ContentValues();
                // The same choice as for calls: another contact with a name or photo takes the
                // memos, otherwise they become unnamed with no image.
                if ((!TextUtils.isEmpty(newName)) || (newPhoto != null))
                {
                    localContentValues1.put("name", newName);
                    localContentValues1.put("pinyin", newPinyin);
                    localContentValues1.put("image_key", newImageKey);
                    localContentValues1.put("memo_image", newPhoto);
                    this.database.update("memos", localContentValues1, "min_match=? and name=? and image_key=?", new String[]{minMatch, oldName, oldImageKey});
                }
                else
                {
                    localContentValues1.put("name", "");
                    localContentValues1.put("pinyin", "");
                    localContentValues1.put("image_key", "000000");
                    localContentValues1.put("memo_image", (byte[]) null);
                    this.database.update("memos", localContentValues1, "min_match=? and name=? and image_key=?", new String[]
                            {
                                    minMatch, oldName, oldImageKey
                            });
                }
            }
            localCursor4.close();
            // Removes all lookup rows of this contact, so groupings in later passes of this loop
            // no longer list it.
            this.database.delete("phone_lookup", "raw_contact_id=?", new String[]
                    {
                            new StringBuilder(String.valueOf(id)).toString()
                    });
        }
        localCursor2.close();
        // Committing here makes the deletions and the calls and memos changes take effect
        // together.
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    /**
     * Returns at most ten call groups, one per distinct name, photo key and min_match_phone, most
     * frequent first and then by date.
     */
    public final ArrayList<CallRecord> getRecentCalls()
    {
        ArrayList<CallRecord> localArrayList = new ArrayList<CallRecord>();
        this.database = this.dbHelper.getReadableDatabase();
        // With select * and GROUP BY, SQLite takes the non-grouped columns such as _id, number,
        // date and duration from one row of each group, so each record describes one call of its
        // group; that row's date also decides the order when counts tie.
        Cursor localCursor1 = this.database.rawQuery("select *,COUNT(*) as count from calls group by name,log_image_key,min_match_phone order by count desc,date desc limit 0,10", null);
        while (localCursor1.moveToNext())
        {
            int id = localCursor1.getInt(localCursor1.getColumnIndex("_id"));
            String name = localCursor1.getString(localCursor1.getColumnIndex("name"));
            String pinyin = localCursor1.getString(localCursor1.getColumnIndex("pinyin"));
            String imageKey = localCursor1.getString(localCursor1.getColumnIndex("log_image_key"));
            byte[] photo = localCursor1.getBlob(localCursor1.getColumnIndex("call_log_image"));
            String number = localCursor1.getString(localCursor1.getColumnIndex("number"));
            String date = localCursor1.getString(localCursor1.getColumnIndex("date"));
            int duration = localCursor1.getInt(localCursor1.getColumnIndex("duration"));
            int type = localCursor1.getInt(localCursor1.getColumnIndex("type"));
            String minMatch = localCursor1.getString(localCursor1.getColumnIndex("min_match_phone"));
            // min_match_phone is passed on unchanged, so records can be compared with keys that
            // toMinMatch produces.
            CallRecord localCallRecord = new CallRecord(id, name, pinyin, imageKey, photo, number, date, duration, type, minMatch);
            localArrayList.add(localCallRecord);
        }
        localCursor1.close();
        return localArrayList;
    }

    /**
     * Rewrites a stored contact from a ContactInfo with the same id, inside one transaction.
     * Single-valued fields are updated in their existing rows; phone numbers, labeled values and
     * addresses are replaced wholesale, and a null or empty list deletes every row of that kind.
     * Calls and memos tied to the old name and photo are released and reassigned only when a
     * non-empty phone list is given.
     */
    public final void updateContact(final ContactInfo info)
    {
        this.database = this.dbHelper.getWritableDatabase();
        this.database.beginTransaction();
        ContentValues localContentValues1 = new ContentValues();
        int i = info.getId();
        // The old name and photo key identify the calls and memos that currently show this
        // contact, so they must be read before any row is updated.
        String oldName = "";
        String oldImageKey = "000000";
        // data1 and data15 cover both values needed here: the name text and the photo blob.
        Cursor localCursor1 = this.database.query("data", new String[]
                {
                        "mimetype_id", "data1", "data15"
                }, "raw_contact_id=?", new String[]
                {
                        new StringBuilder(String.valueOf(i)).toString()
                }, null, null, null);
        while (localCursor1.moveToNext())
        {
            int i16 = localCursor1.getInt(localCursor1.getColumnIndex("mimetype_id"));
            switch (i16)
            {
                case 7:
                {
                    oldName = localCursor1.getString(localCursor1.getColumnIndex("data1"));
                    // A null stored name is bound as "", as calls and memos store it.
                    if (oldName == null)
                        oldName = "";
                }
                break;
                case 10:
                {
                    oldImageKey = computeImageKey(localCursor1.getBlob(localCursor1.getColumnIndex("data15")));
                }
                break;
            }
        }
        localCursor1.close();

        // Each update changes only an existing row of that mimetype. insertContact creates all of
        // them, so for a contact it made each field is replaced, while a row that does not exist
        // is not recreated here.
        String str1 = info.getName();
        localContentValues1.put("data1", str1);
        this.database.update("data", localContentValues1, "mimetype_id=? and raw_contact_id=?", new String[]
                {
                        "7", new StringBuilder(String.valueOf(i)).toString()
                });
        String str2 = info.getNumber();
        localContentValues1.clear();
        localContentValues1.put("data1", str2);
        this.database.update("data", localContentValues1, "mimetype_id=? and raw_contact_id=?", new String[]
                {
                        "101", new StringBuilder(String.valueOf(i)).toString()
                });
        String str3 = info.getPinyin();
        localContentValues1.clear();
        localContentValues1.put("data1", str3);
        this.database.update("data", localContentValues1, "mimetype_id=? and raw_contact_id=?", new String[]
                {
                        "3", new StringBuilder(String.valueOf(i)).toString()
                });
        String str4 = info.getOrganization();
        localContentValues1.clear();
        localContentValues1.put("data1", str4);
        this.database.update("data", localContentValues1, "mimetype_id=? and raw_contact_id=?", new String[]
                {
                        "4", new StringBuilder(String.valueOf(i)).toString()
                });
        String str5 = info.getNickname();
        localContentValues1.clear();
        localContentValues1.put("data1", str5);
        this.database.update("data", localContentValues1, "mimetype_id=? and raw_contact_id=?", new String[]
                {
                        "13", new StringBuilder(String.valueOf(i)).toString()
                });
        String str6 = info.getGroup();
        localContentValues1.clear();
        localContentValues1.put("data1", str6);
        this.database.update("data", localContentValues1, "mimetype_id=? and raw_contact_id=?", new String[]
                {
                        "102", new StringBuilder(String.valueOf(i)).toString()
                });
        String str7 = info.getSource();
        localContentValues1.clear();
        localContentValues1.put("data1", str7);
        this.database.update("data", localContentValues1, "mimetype_id=? and raw_contact_id=?", new String[]
                {
                        "103", new StringBuilder(String.valueOf(i)).toString()
                });
        // The new photo key is computed up front because the calls and memos claimed below receive
        // it.
        byte[] arrayOfByte = info.getPhoto();
        String str8 = computeImageKey(arrayOfByte);
        localContentValues1.clear();
        // raw_contact_id and mimetype_id are written with the values already in the WHERE clause,
        // so only data15 actually changes.
        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
        localContentValues1.put("data15", arrayOfByte);
        localContentValues1.put("mimetype_id", Integer.valueOf(10));
        this.database.update("data", localContentValues1, "raw_contact_id=? and mimetype_id=?", new String[]
                {
                        new StringBuilder(String.valueOf(i)).toString(), "10"
                });
        ArrayList<PhoneEntry> localArrayList1 = info.getPhoneNumbers();

        // A non-empty phone list replaces all phone rows and lookup rows; the else branch handles
        // a null or empty list by deleting them without touching calls or memos.
        if ((localArrayList1 != null) && (localArrayList1.size() != 0))
        {
            this.database.delete("data", "raw_contact_id=? and mimetype_id=?", new String[]
                    {
                            new StringBuilder(String.valueOf(i)).toString(), "5"
                    });
            // Before the lookup rows go, every call and memo matched by an old min_match and the
            // old name and photo key is reset to unnamed, so it can be claimed again below.
            Cursor localCursor2 = this.database.query("phone_lookup", new String[]
                    {
                            "min_match"
                    }, "raw_contact_id=?", new String[]
                    {
                            new StringBuilder(String.valueOf(i)).toString()
                    }, null, null, null);
            // After this loop str13 holds the min_match of the last old lookup row read, or "" if
            // the contact had none; the fallback branches below use it.
            String str13 = "";
            while (localCursor2.moveToNext())
            {
                str13 = localCursor2.getString(localCursor2.getColumnIndex("min_match"));
                localContentValues1.clear();
                localContentValues1.put("name", "");
                localContentValues1.put("pinyin", "");
                localContentValues1.put("log_image_key", "000000");
                localContentValues1.put("call_log_image", (byte[]) null);
                this.database.update("calls", localContentValues1, "min_match_phone=? and name=? and log_image_key=?", new String[]{str13, oldName, oldImageKey});
                localContentValues1.clear();
                localContentValues1.put("name", "");
                localContentValues1.put("pinyin", "");
                localContentValues1.put("image_key", "000000");
                localContentValues1.put("memo_image", (byte[]) null);
                this.database.update("memos", localContentValues1, "min_match=? and name=? and image_key=?", new String[]{str13, oldName, oldImageKey});
            }
            localCursor2.close();
            // Removing all old lookup rows before re-inserting leaves exactly one lookup row per
            // current non-empty number and none for numbers taken out of the list.
            this.database.delete("phone_lookup", "raw_contact_id=?", new String[]
                    {
                            new StringBuilder(String.valueOf(i)).toString()
                    });

            String str9 = "";
            Iterator<PhoneEntry> localIterator = localArrayList1.iterator();
            while (localIterator.hasNext())
            {
                PhoneEntry localPhoneEntry = localIterator.next();
                int i14 = localPhoneEntry.getType();
                String str10 = localPhoneEntry.getNumber();

                // Empty numbers are skipped before any row is written, as in insertContact.
                if (TextUtils.isEmpty(str10))
                    continue;
                if (!TextUtils.isEmpty(str10))
                    str9 = toMinMatch(str10);
                // Same layout as insertContact: data2 holds the type, type 8 adds data16 and
                // data17, and other types get only a lookup row.
                switch (i14)
                {
                    case 1:
                        localContentValues1.clear();
                        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                        localContentValues1.put("data1", str10);
                        localContentValues1.put("data2", Integer.valueOf(1));
                        localContentValues1.put("mimetype_id", Integer.valueOf(5));
                        this.database.insert("data", "raw_contact_id", localContentValues1);
                        break;
                    case 2:
                        localContentValues1.clear();
                        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                        localContentValues1.put("data1", str10);
                        localContentValues1.put("data2", Integer.valueOf(2));
                        localContentValues1.put("mimetype_id", Integer.valueOf(5));
                        this.database.insert("data", "raw_contact_id", localContentValues1);
                        break;
                    case 3:
                        localContentValues1.clear();
                        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                        localContentValues1.put("data1", str10);
                        localContentValues1.put("data2", Integer.valueOf(3));
                        localContentValues1.put("mimetype_id", Integer.valueOf(5));
                        this.database.insert("data", "raw_contact_id", localContentValues1);
                        break;
                    case 4:
                        localContentValues1.clear();
                        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                        localContentValues1.put("data1", str10);
                        localContentValues1.put("data2", Integer.valueOf(4));
                        localContentValues1.put("mimetype_id", Integer.valueOf(5));
                        this.database.insert("data", "raw_contact_id", localContentValues1);
                        break;
                    case 5:
                        localContentValues1.clear();
                        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                        localContentValues1.put("data1", str10);
                        localContentValues1.put("data2", Integer.valueOf(5));
                        localContentValues1.put("mimetype_id", Integer.valueOf(5));
                        this.database.insert("data", "raw_contact_id", localContentValues1);
                        break;
                    case 6:
                        localContentValues1.clear();
                        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                        localContentValues1.put("data1", str10);
                        localContentValues1.put("data2", Integer.valueOf(6));
                        localContentValues1.put("mimetype_id", Integer.valueOf(5));
                        this.database.insert("data", "raw_contact_id", localContentValues1);
                        break;
                    case 7:
                        localContentValues1.clear();
                        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                        localContentValues1.put("data1", str10);
                        localContentValues1.put("data2", Integer.valueOf(7));
                        localContentValues1.put("mimetype_id", Integer.valueOf(5));
                        this.database.insert("data", "raw_contact_id", localContentValues1);
                        break;
                    case 8:
                    {
                        int i15 = localPhoneEntry.getDuration();
                        String str11 = localPhoneEntry.getLabel();
                        localContentValues1.clear();
                        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                        localContentValues1.put("data1", str10);
                        localContentValues1.put("data2", Integer.valueOf(8));
                        localContentValues1.put("data16", Integer.valueOf(i15));
                        localContentValues1.put("data17", str11);
                        localContentValues1.put("mimetype_id", Integer.valueOf(5));
                        this.database.insert("data", "raw_contact_id", localContentValues1);
                        break;
                    }
                    default:
                        break;
                }

                // The lookup row is written for every non-empty number, in the same shape
                // insertContact uses.
                localContentValues1.clear();
                localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                localContentValues1.put("number", str10);
                localContentValues1.put("min_match", str9);
                this.database.insert("phone_lookup", "number", localContentValues1);
                if (!TextUtils.isEmpty(str10))
                {
                    // Looks for unnamed, photo-less calls on the new number; when a number was
                    // kept, these include the calls just reset above.
                    Cursor localCursor3 = this.database.query("calls", new String[]
                            {
                                    "name"
                            }, "min_match_phone=? and name=? and log_image_key=?", new String[]
                            {
                                    str9, "", "000000"
                            }, null, null, null);
                    // If unnamed calls exist on the new number they are claimed for this contact;
                    // otherwise the else branch hands unnamed calls on str13 to whichever contact
                    // now owns that key.
                    if (localCursor3.moveToNext())
                    {
                        String str12 = localCursor3.getString(localCursor3.getColumnIndex("name"));
                        // A null or empty name becomes "" so the claimed calls stay matchable by
                        // name=? in later updates and deletes.
                        if (TextUtils.isEmpty(str1))
                            str1 = "";
                        // str12 comes from a row selected with name "", so it is empty and the
                        // update runs whenever such a call exists.
                        if (TextUtils.isEmpty(str12))
                        {
                            localContentValues1.clear();
                            localContentValues1.put("name", str1);
                            localContentValues1.put("pinyin", str7);
                            localContentValues1.put("log_image_key", str8);
                            localContentValues1.put("call_log_image", arrayOfByte);
                            // Example: after the reset, calls for "13812345678" hold name "" and
                            // key "000000"; if "Ann" keeps that number and has no photo, they get
                            // name "Ann", key "000000" and a null image again.
                            this.database.update("calls", localContentValues1, "min_match_phone=? and name=? and log_image_key=?", new String[]{str9, "", "000000"});
                        }
                    }
                    else
                    {
                        // no unnamed call for this number: give the unnamed calls of the last
                        // previous number to the contact now registered for it
                        Cursor localCursor4 = this.database.query("phone_lookup", new String[]
                                {
                                        "raw_contact_id"
                                }, "min_match=?", new String[]
                                {
                                        str13
                                }, null, null, null);
                        // Only the first contact listed for str13 is used; it may be this contact
                        // again if one of its new numbers has that key, and then the name written
                        // above is read back.
                        if (localCursor4.moveToNext())
                        {
                            String str14 = localCursor4.getString(localCursor4.getColumnIndex("raw_contact_id"));
                            Cursor localCursor5 = this.database.query("data", new String[]
                                    {
                                            "mimetype_id", "data1", "data15"
                                    }, "raw_contact_id=?", new String[]
                                    {
                                            str14
                                    }, null, null, null);
                            String str15 = "";
                            String str16 = "";
                            byte[] arrayOfByte2 = null;
                            String str17 = "000000";
                            // Name, 103 value and photo default to the unnamed state, so a contact
                            // lacking those rows leaves the calls unnamed.
                            while (localCursor5.moveToNext())
                            {
                                int i7 = localCursor5.getInt(localCursor5.getColumnIndex("mimetype_id"));
                                switch (i7)
                                {
                                    case 7:
                                        str15 = localCursor5.getString(localCursor5.getColumnIndex("data1"));
                                        break;
                                    case 10:
                                        arrayOfByte2 = localCursor5.getBlob(localCursor5.getColumnIndex("data15"));
                                        str17 = computeImageKey(arrayOfByte2);
                                        break;
                                    case 103:
                                        str16 = localCursor5.getString(localCursor5.getColumnIndex("data1"));
                                        break;
                                }
                            }
                            localContentValues1.clear();
                            localContentValues1.put("name", str15);
                            localContentValues1.put("pinyin", str16);
                            localContentValues1.put("log_image_key", str17);
                            localContentValues1.put("call_log_image", arrayOfByte2);
                            // Only calls still unnamed on the old min_match are changed, so calls
                            // showing some other contact keep their values.
                            this.database.update("calls", localContentValues1, "min_match_phone=? and name=? and log_image_key=?", new String[]{str13, "", "000000"});
                            localCursor5.close();
                        }
                        localCursor4.close();
                    }
                    localCursor3.close();
                }
                if (!TextUtils.isEmpty(str10))
                {
                    // Memos follow the same two paths as calls, with min_match, image_key and
                    // memo_image.
                    Cursor localCursor6 = this.database.query("memos", new String[]
                            {
                                    "name"
                            }, "min_match=? and name=? and image_key=?", new String[]
                            {
                                    str9, "", "000000"
                            }, null, null, null);
                    if (localCursor6.moveToNext())
                    {
                        String str18 = localCursor6.getString(localCursor6.getColumnIndex("name"));
                        if (TextUtils.isEmpty(str1))
                            str1 = "";
                        if (TextUtils.isEmpty(str18))
                        {
                            localContentValues1.clear();
                            localContentValues1.put("name", str1);
                            localContentValues1.put("pinyin", str7);
                            localContentValues1.put("image_key", str8);
                            localContentValues1.put("memo_image", arrayOfByte);
                            this.database.update("memos", localContentValues1, "min_match=? and name=? and image_key=?", new String[]{str9, "", "000000"});
                        }
                    }
                    else
                    {
                        Cursor localCursor7 = this.database.query("phone_lookup", new String[]
                                {
                                        "raw_contact_id"
                                }, "min_match=?", new String[]
                                {
                                        str13
                                }, null, null, null);
                        if (localCursor7.moveToNext())
                        {
                            String str19 = localCursor7.getString(localCursor7.getColumnIndex("raw_contact_id"));
                            Cursor localCursor8 = this.database.query("data", new String[]
                                    {
                                            "mimetype_id", "data1", "data15"
                                    }, "raw_contact_id=?", new String[]
                                    {
                                            str19
                                    }, null, null, null);
                            String str20 = "";
                            String str21 = "";
                            byte[] arrayOfByte3 = null;
                            String str22 = "000000";
                            while (localCursor8.moveToNext())
                            {
                                int i13 = localCursor8.getInt(localCursor8.getColumnIndex("mimetype_id"));
                                switch (i13)
                                {
                                    case 7:
                                        str20 = localCursor8.getString(localCursor8.getColumnIndex("data1"));
                                        break;
                                    case 10:
                                        arrayOfByte3 = localCursor8.getBlob(localCursor8.getColumnIndex("data15"));
                                        str22 = computeImageKey(arrayOfByte3);
                                        continue;
                                    case 103:
                                        break;
                                    default:
                                        continue;
                                }
                                // reached for both the name row and the pinyin row
                                str21 = localCursor8.getString(localCursor8.getColumnIndex("data1"));
                            }
                            localCursor8.close();
                            localContentValues1.clear();
                            localContentValues1.put("name", str20);
                            localContentValues1.put("pinyin", str21);
                            localContentValues1.put("image_key", str22);
                            localContentValues1.put("memo_image", arrayOfByte3);
                            this.database.update("memos", localContentValues1, "min_match=? and name=? and image_key=?", new String[]
                                    {
                                            str13, "", "000000"
                                    });
                        }
                        localCursor7.close();
                    }
                    localCursor6.close();
                }
            }
        }
        else
        {
            // With a null or empty list the phone rows and lookup rows are removed, while calls
            // and memos keep the name and photo they had.
            this.database.delete("data", "raw_contact_id=? and mimetype_id=?", new String[]
                    {
                            new StringBuilder(String.valueOf(i)).toString(), "5"
                    });
            this.database.delete("phone_lookup", "raw_contact_id=?", new String[]
                    {
                            new StringBuilder(String.valueOf(i)).toString()
                    });
        }
        // Labeled values are replaced wholesale; unlike insertContact, empty values are not
        // skipped, so an entry with empty text still gets a row when its type is 1 to 5.
        ArrayList<LabeledValue> localArrayList2 = info.getLabeledValues();
        if ((localArrayList2 != null) && (localArrayList2.size() != 0))
        {
            this.database.delete("data", "raw_contact_id=? and mimetype_id=?", new String[]
                    {
                            new StringBuilder(String.valueOf(i)).toString(), "1"
                    });
            Iterator<LabeledValue> localIterator1 = localArrayList2.iterator();
            while (localIterator1.hasNext())
            {
                LabeledValue localLabeledValue = localIterator1.next();
                int i11 = localLabeledValue.getType();
                String str23 = localLabeledValue.getNumber();
                // Types 1 to 4 write plain rows and type 5 writes the custom label; other types
                // write nothing, and the old rows are already deleted.
                switch (i11)
                {
                    default:
                        break;
                    case 1:
                        localContentValues1.clear();
                        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                        localContentValues1.put("data1", str23);
                        localContentValues1.put("data2", Integer.valueOf(1));
                        localContentValues1.put("mimetype_id", Integer.valueOf(1));
                        this.database.insert("data", "raw_contact_id", localContentValues1);
                        break;
                    case 2:
                        localContentValues1.clear();
                        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                        localContentValues1.put("data1", str23);
                        localContentValues1.put("data2", Integer.valueOf(2));
                        localContentValues1.put("mimetype_id", Integer.valueOf(1));
                        this.database.insert("data", "raw_contact_id", localContentValues1);
                        break;
                    case 3:
                        localContentValues1.clear();
                        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                        localContentValues1.put("data1", str23);
                        localContentValues1.put("data2", Integer.valueOf(3));
                        localContentValues1.put("mimetype_id", Integer.valueOf(1));
                        this.database.insert("data", "raw_contact_id", localContentValues1);
                        break;
                    case 4:
                        localContentValues1.clear();
                        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                        localContentValues1.put("data1", str23);
                        localContentValues1.put("data2", Integer.valueOf(4));
                        localContentValues1.put("mimetype_id", Integer.valueOf(1));
                        this.database.insert("data", "raw_contact_id", localContentValues1);
                        break;
                    case 5:
                        int i12 = localLabeledValue.getDuration();
                        String str24 = localLabeledValue.getLabel();
                        localContentValues1.clear();
                        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                        localContentValues1.put("data1", str23);
                        localContentValues1.put("data2", Integer.valueOf(5));
                        localContentValues1.put("data16", Integer.valueOf(i12));
                        localContentValues1.put("data17", str24);
                        localContentValues1.put("mimetype_id", Integer.valueOf(1));
                        this.database.insert("data", "raw_contact_id", localContentValues1);
                        break;
                }
            }
        }
        else
        {
            this.database.delete("data", "raw_contact_id=? and mimetype_id=?", new String[]
                    {
                            new StringBuilder(String.valueOf(i)).toString(), "1"
                    });
        }
        // Addresses are replaced the same way, and here an address with all four parts empty is
        // still written when its type is 1 to 4.
        ArrayList<Address> localArrayList3 = info.getCallLogs();
        if ((localArrayList3 != null) && (localArrayList3.size() != 0))
        {
            this.database.delete("data", "raw_contact_id=? and mimetype_id=?", new String[]
                    {
                            new StringBuilder(String.valueOf(i)).toString(), "8"
                    });
            Iterator<Address> localIterator2 = localArrayList3.iterator();
            while (localIterator2.hasNext())
            {
                Address localAddress = localIterator2.next();
                int i8 = localAddress.getType();
                String str25 = localAddress.getStreet();
                String str26 = localAddress.getCity();
                String str27 = localAddress.getRegion();
                String str28 = localAddress.getPostcode();
                switch (i8)
                {
                    default:
                        break;
                    case 1:
                        localContentValues1.clear();
                        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                        localContentValues1.put("data2", Integer.valueOf(1));
                        localContentValues1.put("mimetype_id", Integer.valueOf(8));
                        localContentValues1.put("data4", str25);
                        localContentValues1.put("data7", str26);
                        localContentValues1.put("data8", str27);
                        localContentValues1.put("data9", str28);
                        this.database.insert("data", "raw_contact_id", localContentValues1);
                        break;
                    case 2:
                        localContentValues1.clear();
                        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                        localContentValues1.put("data2", Integer.valueOf(2));
                        localContentValues1.put("mimetype_id", Integer.valueOf(8));
                        localContentValues1.put("data4", str25);
                        localContentValues1.put("data7", str26);
                        localContentValues1.put("data8", str27);
                        localContentValues1.put("data9", str28);
                        this.database.insert("data", "raw_contact_id", localContentValues1);
                        break;
                    case 3:
                        localContentValues1.clear();
                        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                        localContentValues1.put("data2", Integer.valueOf(3));
                        localContentValues1.put("mimetype_id", Integer.valueOf(8));
                        localContentValues1.put("data4", str25);
                        localContentValues1.put("data7", str26);
                        localContentValues1.put("data8", str27);
                        localContentValues1.put("data9", str28);
                        this.database.insert("data", "raw_contact_id", localContentValues1);
                        break;
                    case 4:
                        int i9 = localAddress.getLabelId();
                        String str29 = localAddress.getLabel();
                        localContentValues1.clear();
                        localContentValues1.put("raw_contact_id", Integer.valueOf(i));
                        localContentValues1.put("data2", Integer.valueOf(4));
                        localContentValues1.put("mimetype_id", Integer.valueOf(8));
                        localContentValues1.put("data4", str25);
                        localContentValues1.put("data7", str26);
                        localContentValues1.put("data8", str27);
                        localContentValues1.put("data9", str28);
                        localContentValues1.put("data16", Integer.valueOf(i9));
                        localContentValues1.put("data17", str29);
                        this.database.insert("data", "raw_contact_id", localContentValues1);
                        break;
                }
            }

        }
        else
        {
            this.database.delete("data", "raw_contact_id=? and mimetype_id=?", new String[]
                    {
                            new StringBuilder(String.valueOf(i)).toString(), "8"
                    });
        }

        // Notes are updated in place like the other single-valued fields, so a contact without a
        // notes row gets none.
        String str30 = info.getNotes();
        localContentValues1.clear();
        localContentValues1.put("data1", str30);
        this.database.update("data", localContentValues1, "mimetype_id=? and raw_contact_id=?", new String[]
                {
                        "12", new StringBuilder(String.valueOf(i)).toString()
                });
        this.database.setTransactionSuccessful();
        this.database.endTransaction();
    }

    /**
     * True when any contact has a phone_lookup row with number's min_match, so "+8613812345678"
     * counts as present when "13812345678" is stored; a null or empty number is looked up with the
     * key "".
     */
    public final boolean phoneExists(String number)
    {
        this.database = this.dbHelper.getReadableDatabase();
        Cursor localCursor = this.database.query("phone_lookup", new String[]
                {
                        "raw_contact_id"
                }, "min_match=?", new String[]
                {
                        toMinMatch(number)
                }, null, null, null);
        // Only the existence of a row matters; its raw_contact_id is never read.
        boolean exists = localCursor.moveToNext();
        localCursor.close();
        return exists;
    }

    /**
     * Returns the blob of the contact's first photo row, or null when there is no such row or its
     * blob is null; findContact turns this into a photo key.
     */
    public final byte[] getContactPhoto(final int id)
    {
        byte[] photo = null;
        this.database = this.dbHelper.getReadableDatabase();
        Cursor localCursor = this.database.rawQuery("select data15 from data where raw_contact_id=? and mimetype_id=?", new String[]
                {
                        new StringBuilder(String.valueOf(id)).toString(), "10"
                });
        if (localCursor.moveToNext())
            photo = localCursor.getBlob(localCursor.getColumnIndex("data15"));
        localCursor.close();
        return photo;
    }

    /**
     * Counts raw_contacts rows, so contacts without a 102 row, which loadContactPage does not
     * list, are counted too; 0 is returned if the query yields no row.
     */
    public final int countContacts()
    {
        Cursor localCursor = null;
        this.database = this.dbHelper.getReadableDatabase();
        try
        {
            localCursor = this.database.rawQuery("select count(_id) as count from raw_contacts", null);
            if (!localCursor.moveToNext())
                return 0;
            return localCursor.getInt(localCursor.getColumnIndex("count"));
        }
        finally
        {
            if (localCursor != null)
                localCursor.close();
        }
    }

    /**
     * Returns the photo of the first contact whose phone_lookup row has number's min_match, or
     * null when no contact matches or that contact has no photo; other contacts sharing the key
     * are not tried.
     */
    public final byte[] getPhotoByNumber(final String number)
    {
        byte[] photo = null;
        this.database = this.dbHelper.getReadableDatabase();
        Cursor localCursor = this.database.query("phone_lookup", new String[]
                {
                        "raw_contact_id"
                }, "min_match=?", new String[]
                {
                        toMinMatch(number)
                }, null, null, null);
        if (localCursor.moveToNext())
        {
            String rawContactId = localCursor.getString(localCursor.getColumnIndex("raw_contact_id"));
            Cursor localCursor1 = this.database.query("data", new String[]
                    {
                            "data15"
                    }, "raw_contact_id=? and mimetype_id=?", new String[]
                    {
                            rawContactId, "10"
                    }, null, null, null);
            // Only the first photo row of that contact is read, as in getContactPhoto.
            if (localCursor1.moveToNext())
                photo = localCursor1.getBlob(localCursor1.getColumnIndex("data15"));
            localCursor1.close();
        }
        localCursor.close();
        return photo;
    }
}
