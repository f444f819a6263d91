/*
 * Converts contact records to and from vCard 3.0 text. exportToFile appends one BEGIN/END block
 * per ContactInfo to a file under external storage, and parseVcards reads a .vcf through
 * VcfFileReader's static open, read and close calls and rebuilds ContactInfo objects line by line.
 * Parsed cards are inserted into EntryStore in batches of ten, and each batch is passed on to
 * application.timerHandler while progress goes to MainActivity.importHandler. Both directions
 * share the same integer type codes for phones, emails and addresses, so the export switch tables
 * and the import contains() chains must be changed together to keep a round trip intact. The
 * static flags MainActivity.exportAllowed and MainActivity.importAllowed let another thread stop
 * either loop.
 */
package com.taltevio.mobilepstn.service;

import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.model.Address;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.model.LabeledValue;
import com.taltevio.mobilepstn.model.PhoneEntry;
import com.taltevio.mobilepstn.utils.InitialLetterHelper;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.mobilepstn.utils.PinyinConverter;
import com.taltevio.mobilepstn.utils.VcfFileReader;

import org.apache.james.mime4j.codec.DecoderUtil;
import org.apache.james.mime4j.codec.EncoderUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds per-instance helpers for import only; export is static and uses none of these fields, so
 * it can run without constructing the class.
 */
public final class VcardManager {
    private Context context;
    /**
     * Shared store obtained through EntryStore.getInstance; every parsed card is written through
     * it with insertEntry, which returns the row id stored back on the card.
     */
    private EntryStore database;
    /**
     * Derives the group of a card from its name on import, both for the placeholder empty name at
     * BEGIN and again for the real FN value.
     */
    private InitialLetterHelper initialHelper;
    /**
     * Derives the source string of a card from its name on import, called at the same two points
     * as initialHelper.
     */
    private PinyinConverter pinyinHelper;
    /**
     * Gives access to timerHandler, which receives each saved batch of cards.
     */
    private MyApplication application;

    /**
     * Keeps the given context and builds both helpers once so every parsed card reuses them.
     */
    public VcardManager(Context c) {
        context = c;
        database = EntryStore.getInstance(c);
        // The cast requires the app's Application class to be MyApplication; any other class makes
        // this constructor throw ClassCastException.
        application = (MyApplication) c.getApplicationContext();
        initialHelper = new InitialLetterHelper();
        pinyinHelper = new PinyinConverter();
    }

    //save to file.vcf; false when the file can't be opened or written
    public static boolean exportToFile(List<ContactInfo> list, String path) {
        // A null list writes nothing and falls through to return true, the same result as a full
        // export.
        if (list != null) {
            // The path is resolved relative to the external storage root, so callers pass a
            // relative name rather than an absolute path.
            File f = new File(Environment.getExternalStorageDirectory(), path);

            FileOutputStream out = null;

            try {

                // Opened in append mode, so exporting twice to the same name stacks the new cards
                // after the old ones; the error branches below delete the whole file, earlier
                // content included.
                out = new FileOutputStream(f, true);

                // The fixed markers are encoded once outside the loop; every vCard line ends with
                // CRLF through the line array.
                byte[] start = "BEGIN:VCARD".getBytes("UTF-8");
                byte[] end = "END:VCARD".getBytes("UTF-8");
                byte[] version = "VERSION:3.0".getBytes("UTF-8");
                byte[] line = "\r\n".getBytes("UTF-8");
                // Counts only cards that were started, and is used just for the log line.
                int total = 0;
                Iterator<ContactInfo> iterator = list.iterator();

                while (iterator.hasNext()) {
                    ContactInfo entry = iterator.next();
                    // Checked before each card is begun, so a stop request leaves only complete
                    // BEGIN/END blocks in the file; the method still returns true after stopping.
                    if (!MainActivity.exportAllowed) {
                        break;
                    }
                    total++;
                    Logger.info("dev", "total = " + total);
                    out.write(start);
                    out.write(line);
                    out.write(version);
                    out.write(line);

                    if (!TextUtils.isEmpty(entry.getName())) {
                        // The name is UTF-8 encoded and then Q-encoded with mime4j, and the
                        // ENCODING parameter tells the import to run decodeQ on the value.
                        byte[] name = ("FN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" + EncoderUtil.encodeQ(entry.getName().getBytes("UTF-8"), EncoderUtil.Usage.TEXT_TOKEN)).getBytes("UTF-8");
                        out.write(name);
                        out.write(line);
                    }
                    if (!TextUtils.isEmpty(entry.getName())) {
                        // The four trailing semicolons leave the other N components empty, so the
                        // whole name sits in the first component; the import ignores N lines and
                        // takes the name from FN alone.
                        byte[] name = ("N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" + EncoderUtil.encodeQ(entry.getName().getBytes("UTF-8"), EncoderUtil.Usage.TEXT_TOKEN) + ";;;;")
                                .getBytes("UTF-8");
                        out.write(name);
                        out.write(line);
                    }
                    // The pinyin value travels as NICKNAME; the import reads NICKNAME back into
                    // setPinyin, so the two must stay paired.
                    if (!TextUtils.isEmpty(entry.getPinyin())) {
                        byte[] pinyin = ("NICKNAME;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" + EncoderUtil.encodeQ(entry.getPinyin().getBytes("UTF-8"), EncoderUtil.Usage.TEXT_TOKEN)).getBytes("UTF-8");
                        out.write(pinyin);
                        out.write(line);
                    }

                    // getNumber is written raw under X-ENGLISHNAME, and the import maps
                    // X-ENGLISHNAME back to setNumber.
                    if (!TextUtils.isEmpty(entry.getNumber())) {
                        byte[] pinyin = ("X-ENGLISHNAME:" + entry.getNumber()).getBytes("UTF-8");
                        out.write(pinyin);
                        out.write(line);
                    }
                    if (entry.getPhoneNumbers() != null) {
                        // Phone type codes map to TYPE values: 1 HOME, 2 CELL, 3 WORK, 4 WORK,FAX,
                        // 5 HOME,FAX, 6 VOICE, 7 CAR, 8 PCS; other codes and empty numbers write
                        // nothing. On import PCS has no branch of its own, so a type 8 phone comes
                        // back as type 1.
                        for (int i = 0; i < entry.getPhoneNumbers().size(); i++) {

                            switch (entry.getPhoneNumbers().get(i).getType()) {
                                case 1:
                                    if (!TextUtils.isEmpty(entry.getPhoneNumbers().get(i).getNumber())) {
                                        byte[] pinyin = ("TEL;TYPE=HOME:" + entry.getPhoneNumbers().get(i).getNumber()).getBytes("UTF-8");
                                        out.write(pinyin);
                                        out.write(line);
                                    }
                                    break;

                                case 2:
                                    if (!TextUtils.isEmpty(entry.getPhoneNumbers().get(i).getNumber())) {
                                        byte[] pinyin = ("TEL;TYPE=CELL:" + entry.getPhoneNumbers().get(i).getNumber()).getBytes("UTF-8");
                                        out.write(pinyin);
                                        out.write(line);
                                    }
                                    break;

                                case 3:
                                    if (!TextUtils.isEmpty(entry.getPhoneNumbers().get(i).getNumber())) {
                                        byte[] pinyin = ("TEL;TYPE=WORK:" + entry.getPhoneNumbers().get(i).getNumber()).getBytes("UTF-8");
                                        out.write(pinyin);
                                        out.write(line);
                                    }
                                    break;

                                case 4:
                                    if (!TextUtils.isEmpty(entry.getPhoneNumbers().get(i).getNumber())) {
                                        byte[] pinyin = ("TEL;TYPE=WORK,FAX:" + entry.getPhoneNumbers().get(i).getNumber()).getBytes("UTF-8");
                                        out.write(pinyin);
                                        out.write(line);
                                    }
                                    break;

                                case 5:
                                    if (!TextUtils.isEmpty(entry.getPhoneNumbers().get(i).getNumber())) {
                                        byte[] pinyin = ("TEL;TYPE=HOME,FAX:" + entry.getPhoneNumbers().get(i).getNumber()).getBytes("UTF-8");
                                        out.write(pinyin);
                                        out.write(line);
                                    }
                                    break;

                                case 6:
                                    if (!TextUtils.isEmpty(entry.getPhoneNumbers().get(i).getNumber())) {
                                        byte[] pinyin = ("TEL;TYPE=VOICE:" + entry.getPhoneNumbers().get(i).getNumber()).getBytes("UTF-8");
                                        out.write(pinyin);
                                        out.write(line);
                                    }
                                    break;

                                case 7:
                                    if (!TextUtils.isEmpty(entry.getPhoneNumbers().get(i).getNumber())) {
                                        byte[] pinyin = ("TEL;TYPE=CAR:" + entry.getPhoneNumbers().get(i).getNumber()).getBytes("UTF-8");
                                        out.write(pinyin);
                                        out.write(line);
                                    }
                                    break;

                                case 8:
                                    if (!TextUtils.isEmpty(entry.getPhoneNumbers().get(i).getNumber())) {
                                        byte[] pinyin = ("TEL;TYPE=PCS:" + entry.getPhoneNumbers().get(i).getNumber()).getBytes("UTF-8");
                                        out.write(pinyin);
                                        out.write(line);
                                    }
                                    break;
                                default:
                                    break;
                            }

                        }
                    }

                    if (entry.getLabeledValues() != null) {
                        // Email type codes map to TYPE values: 1 HOME, 2 WORK, 3 INTERNET, 4 CELL,
                        // 5 PREF. The import has no PREF branch, so a type 5 email comes back as
                        // type 1.
                        for (int i = 0; i < entry.getLabeledValues().size(); i++) {
                            switch (entry.getLabeledValues().get(i).getType()) {
                                case 1:
                                    if (!TextUtils.isEmpty(entry.getLabeledValues().get(i).getNumber())) {
                                        byte[] pinyin = ("EMAIL;TYPE=HOME:" + entry.getLabeledValues().get(i).getNumber()).getBytes("UTF-8");
                                        out.write(pinyin);
                                        out.write(line);
                                    }
                                    break;

                                case 2:
                                    if (!TextUtils.isEmpty(entry.getLabeledValues().get(i).getNumber())) {
                                        byte[] pinyin = ("EMAIL;TYPE=WORK:" + entry.getLabeledValues().get(i).getNumber()).getBytes("UTF-8");
                                        out.write(pinyin);
                                        out.write(line);
                                    }
                                    break;

                                case 3:
                                    if (!TextUtils.isEmpty(entry.getLabeledValues().get(i).getNumber())) {
                                        byte[] pinyin = ("EMAIL;TYPE=INTERNET:" + entry.getLabeledValues().get(i).getNumber()).getBytes("UTF-8");
                                        out.write(pinyin);
                                        out.write(line);
                                    }
                                    break;

                                case 4:
                                    if (!TextUtils.isEmpty(entry.getLabeledValues().get(i).getNumber())) {
                                        byte[] pinyin = ("EMAIL;TYPE=CELL:" + entry.getLabeledValues().get(i).getNumber()).getBytes("UTF-8");
                                        out.write(pinyin);
                                        out.write(line);
                                    }
                                    break;
                                case 5:
                                    if (!TextUtils.isEmpty(entry.getLabeledValues().get(i).getNumber())) {
                                        byte[] pinyin = ("EMAIL;TYPE=PREF:" + entry.getLabeledValues().get(i).getNumber()).getBytes("UTF-8");
                                        out.write(pinyin);
                                        out.write(line);
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    }


                    // These entries are Address objects. Each present field is tagged with a
                    // prefix such as STREET- so the import can tell the parts apart by prefix
                    // instead of by position.
                    if (entry.getCallLogs() != null) {
                        for (int i = 0; i < entry.getCallLogs().size(); i++) {


                            // Reset for every address so a field left null here cannot keep the
                            // value of the previous address.
                            String stree = null;
                            String city = null;
                            String province = null;
                            String postcode = null;

                            switch (entry.getCallLogs().get(i).getType()) {
                                case 1:
                                    // An address whose four fields are all null is skipped, so no
                                    // empty ADR line is written.
                                    if (entry.getCallLogs().get(i).getStreet() == null && entry.getCallLogs().get(i).getCity() == null && entry
                                            .getCallLogs().get(i).getRegion() == null && entry.getCallLogs().get(i).getPostcode() == null) {
                                        break;
                                    }

                                    if (entry.getCallLogs().get(i).getStreet() != null) {
                                        stree = "STREET-" + entry.getCallLogs().get(i).getStreet();
                                    }

                                    if (entry.getCallLogs().get(i).getCity() != null) {
                                        city = "CITY-" + entry.getCallLogs().get(i).getCity();
                                    }

                                    if (entry.getCallLogs().get(i).getRegion() != null) {
                                        province = "PROVINCE-" + entry.getCallLogs().get(i).getRegion();
                                    }

                                    if (entry.getCallLogs().get(i).getPostcode() != null) {
                                        postcode = "POSTALCODE-" + entry.getCallLogs().get(i).getPostcode();
                                    }

                                    // A missing field concatenates as the literal text null; for
                                    // example street Main with nothing else gives
                                    // STREET-Main;null;null;null, and the import skips those null
                                    // parts. The leading two semicolons fill the first two ADR
                                    // components, which the import steps over with indexOf(":") +
                                    // 3.
                                    byte[] address = ("ADR;TYPE=HOME;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:;;" + EncoderUtil.encodeQ((stree + ";" + city + ";" + province + ";" + postcode)
                                            .getBytes("UTF-8"), EncoderUtil.Usage.TEXT_TOKEN) + ";").getBytes("UTF-8");
                                    out.write(address);
                                    out.write(line);
                                    break;

                                // Same steps as HOME, written with TYPE=WORK, which the import
                                // turns back into type 2.
                                case 2:
                                    if (entry.getCallLogs().get(i).getStreet() == null && entry.getCallLogs().get(i).getCity() == null && entry
                                            .getCallLogs().get(i).getRegion() == null && entry.getCallLogs().get(i).getPostcode() == null) {
                                        break;
                                    }

                                    if (entry.getCallLogs().get(i).getStreet() != null) {
                                        stree = "STREET-" + entry.getCallLogs().get(i).getStreet();
                                    }

                                    if (entry.getCallLogs().get(i).getCity() != null) {
                                        city = "CITY-" + entry.getCallLogs().get(i).getCity();
                                    }

                                    if (entry.getCallLogs().get(i).getRegion() != null) {
                                        province = "PROVINCE-" + entry.getCallLogs().get(i).getRegion();
                                    }

                                    if (entry.getCallLogs().get(i).getPostcode() != null) {
                                        postcode = "POSTALCODE-" + entry.getCallLogs().get(i).getPostcode();
                                    }

                                    byte[] address2 = ("ADR;TYPE=WORK;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:;;" + EncoderUtil.encodeQ((stree + ";" + city + ";" + province + ";" + postcode)
                                            .getBytes("UTF-8"), EncoderUtil.Usage.TEXT_TOKEN) + ";").getBytes("UTF-8");
                                    out.write(address2);
                                    out.write(line);
                                    break;

                                // Same steps with TYPE=PARCEL, which the import turns back into
                                // type 3.
                                case 3:
                                    if (entry.getCallLogs().get(i).getStreet() == null && entry.getCallLogs().get(i).getCity() == null && entry
                                            .getCallLogs().get(i).getRegion() == null && entry.getCallLogs().get(i).getPostcode() == null) {
                                        break;
                                    }

                                    if (entry.getCallLogs().get(i).getStreet() != null) {
                                        stree = "STREET-" + entry.getCallLogs().get(i).getStreet();
                                    }

                                    if (entry.getCallLogs().get(i).getCity() != null) {
                                        city = "CITY-" + entry.getCallLogs().get(i).getCity();
                                    }

                                    if (entry.getCallLogs().get(i).getRegion() != null) {
                                        province = "PROVINCE-" + entry.getCallLogs().get(i).getRegion();
                                    }

                                    if (entry.getCallLogs().get(i).getPostcode() != null) {
                                        postcode = "POSTALCODE-" + entry.getCallLogs().get(i).getPostcode();
                                    }

                                    byte[] address3 = ("ADR;TYPE=PARCEL;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:;;" + EncoderUtil.encodeQ((stree + ";" + city + ";" + province + ";" + postcode)
                                            .getBytes("UTF-8"), EncoderUtil.Usage.TEXT_TOKEN) + ";").getBytes("UTF-8");
                                    out.write(address3);
                                    out.write(line);
                                    break;
                                // Same steps with TYPE=PREF; the import has no PREF branch, so
                                // this address comes back as type 1.
                                case 4:
                                    if (entry.getCallLogs().get(i).getStreet() == null && entry.getCallLogs().get(i).getCity() == null && entry
                                            .getCallLogs().get(i).getRegion() == null && entry.getCallLogs().get(i).getPostcode() == null) {
                                        break;
                                    }

                                    if (entry.getCallLogs().get(i).getStreet() != null) {
                                        stree = "STREET-" + entry.getCallLogs().get(i).getStreet();
                                    }

                                    if (entry.getCallLogs().get(i).getCity() != null) {
                                        city = "CITY-" + entry.getCallLogs().get(i).getCity();
                                    }

                                    if (entry.getCallLogs().get(i).getRegion() != null) {
                                        province = "PROVINCE-" + entry.getCallLogs().get(i).getRegion();
                                    }

                                    if (entry.getCallLogs().get(i).getPostcode() != null) {
                                        postcode = "POSTALCODE-" + entry.getCallLogs().get(i).getPostcode();
                                    }

                                    byte[] address4 = ("ADR;TYPE=PREF;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:;;" + EncoderUtil.encodeQ((stree + ";" + city + ";" + province + ";" + postcode)
                                            .getBytes("UTF-8"), EncoderUtil.Usage.TEXT_TOKEN) + ";").getBytes("UTF-8");
                                    out.write(address4);
                                    out.write(line);
                                    break;


                                default:
                                    break;
                            }
                        }
                    }


                    // Notes and organization are Q-encoded like the name, and their import
                    // branches decode them when QUOTED- appears on the line.
                    if (!TextUtils.isEmpty(entry.getNotes())) {
                        byte[] note = ("NOTE;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" + EncoderUtil.encodeQ(entry.getNotes().getBytes("UTF-8"), EncoderUtil.Usage.TEXT_TOKEN)).getBytes("UTF-8");
                        out.write(note);
                        out.write(line);
                    }


                    if (!TextUtils.isEmpty(entry.getOrganization())) {
                        byte[] notes = ("ORG;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" + EncoderUtil.encodeQ(entry.getOrganization().getBytes("UTF-8"), EncoderUtil.Usage.TEXT_TOKEN)).getBytes("UTF-8");
                        out.write(notes);
                        out.write(line);
                    }

                    // The website (nickname field) is written as URL, and the import reads URL
                    // back into setNickname.
                    if (!TextUtils.isEmpty(entry.getNickname())) {
                        byte[] url = ("URL:" + entry.getNickname()).getBytes("UTF-8");
                        out.write(url);
                        out.write(line);
                    }


                    // The base64 photo line is folded: a first chunk of 74 characters, then
                    // continuation lines of one space plus up to 73 characters, the last one
                    // taking whatever is left.
                    byte[] photoInfo = entry.getPhoto();
                    if (photoInfo != null) {
                        String photo = "PHOTO;ENCODING=BASE64;JPEG:" + EncoderUtil.encodeB(photoInfo);
                        // For a length that is an exact multiple of 73, such as 146, line_number
                        // is 2: the first chunk takes 74 characters and the loop runs once, with j
                        // equal to line_number - 2, writing the remaining 72.
                        if (photo.length() % 73 == 0) {
                            int line_number = photo.length() / 73;
                            out.write(photo.substring(0, 74).getBytes("UTF-8"));
                            out.write(line);
                            int m = 74;
                            String string = photo.substring(m);
                            for (int j = 0; j < line_number - 1; j++) {
                                if (j == line_number - 2) {
                                    out.write((" " + string.substring(0)).getBytes("UTF-8"));
                                    out.write(line);
                                } else {
                                    out.write((" " + string.substring(0, 73)).getBytes("UTF-8"));
                                    out.write(line);
                                    string = string.substring(73);
                                }
                            }
                        } else {
                            // Otherwise, for a length of 200, line_number is 200 / 73 + 1 = 3: 74
                            // characters go out first, j = 0 writes 73 of the 126 left, and j = 1
                            // writes the last 53, for 200 in total.
                            int line_number = (photo.length() / 73) + 1;
                            out.write(photo.substring(0, 74).getBytes("UTF-8"));
                            out.write(line);
                            int m = 74;
                            String string = photo.substring(m);
                            for (int j = 0; j < line_number - 1; j++) {
                                if (j == line_number - 2) {
                                    out.write((" " + string.substring(0)).getBytes("UTF-8"));
                                    out.write(line);
                                } else {
                                    out.write((" " + string.substring(0, 73)).getBytes("UTF-8"));
                                    out.write(line);
                                    string = string.substring(73);
                                }
                            }
                        }
                    }
                    // Each card is flushed after its END line, so if the export stops partway the
                    // cards already written are on disk.
                    out.write(end);
                    out.write(line);
                    out.flush();
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                if (f.exists()) {
                    f.delete();
                }
                return false;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                if (f.exists()) {
                    f.delete();
                }
                return false;
            } finally {
                // Closes the stream on every path, including the early false returns; a failed
                // close is only printed.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // True is also returned when the list was null or the loop stopped on exportAllowed.
        return true;
    }

    //import .vcf to mobilePSTN

    public final List<ContactInfo> parseVcards(String path) {
        // Holds only the current batch of unsaved cards; it is cleared after each insert, so
        // indexes into it restart at zero for every batch.
        List<ContactInfo> list = new ArrayList<ContactInfo>();
        try {
            // The cards are counted before parsing so the handler can size its progress display
            // from message 444; a count of zero or less returns null without parsing, and the
            // finally block still calls closeVcf.
            int total = VcfFileReader.countVcfItems(path);
            if (total > 0) {
                Message msg = MainActivity.importHandler.obtainMessage();
                msg.what = 444;
                msg.obj = total;
                MainActivity.importHandler.sendMessage(msg);
            } else {
                return null;
            }


            // These variables persist across lines: phones, labels and calllogs are the lists
            // attached to the card most recently begun, so TEL, EMAIL and ADR lines append to that
            // card.
            String number = null;
            String pinyin = null;
            Address address = null;
            PhoneEntry phone = null;
            LabeledValue email = null;
            ContactInfo entry = null;
            byte[] photo = null;
            ArrayList<Address> calllogs = null;
            ArrayList<PhoneEntry> phones = null;
            ArrayList<LabeledValue> labels = null;

            // count totals every card begun in the whole file and is reported as progress; count2
            // indexes the current card inside the batch, with -1 meaning no card is open.
            int count = 0;
            int count2 = -1;

            // A nonzero result from openVcf returns null; the finally block still runs closeVcf.
            if (VcfFileReader.openVcf(path) != 0) {
                return null;
            }

            while (true) {
                String line = VcfFileReader.readVcfLine();
                // Reading stops at the end of input; the records still held in the list are saved
                // after the loop.
                if (line == null || line == "") {
                    break;
                }

                // Checked on every line, so import can be stopped mid-card; the branch below drops
                // the unsaved batch, while batches already inserted stay in the database.
                if (MainActivity.importAllowed) {

                    // The card is added to the list at BEGIN, so the field lines that follow reach
                    // it through list.get(count2). The empty name and the group and source derived
                    // from it cover a card that has no FN line.
                    if (line.startsWith("BEGIN")) {
                        entry = new ContactInfo();
                        phones = new ArrayList<PhoneEntry>();
                        labels = new ArrayList<LabeledValue>();
                        calllogs = new ArrayList<Address>();
                        entry.setPhoneNumbers(phones);
                        entry.setLabeledValues(labels);
                        entry.setCallLogs(calllogs);
                        entry.setName("");
                        String group = initialHelper.getInitial("");
                        entry.setGroup(group);
                        String source = pinyinHelper.toPinyin("");
                        entry.setSource(source);
                        list.add(entry);

                        count++;
                        count2++;

                    } else if (line.startsWith("FN")) {
                        //get name
                        String name = line.substring(line.indexOf(":") + 1);
                        // The value is everything after the first colon, decoded only when the
                        // line declares a QUOTED- encoding.
                        if (line.contains("QUOTED-")) {
                            name = DecoderUtil.decodeQ(name, "UTF-8");
                        }

                        // FN writes through entry rather than list.get(count2), so it needs a
                        // BEGIN line earlier in the file.
                        entry.setName(name);
                        String group = initialHelper.getInitial(name);
                        entry.setGroup(group);
                        String source = pinyinHelper.toPinyin(name);
                        entry.setSource(source);

                    } else if (line.startsWith("NICKNAME")) {
                        //get pinyin
                        pinyin = line.substring(line.indexOf(":") + 1);

                        if (line.contains("QUOTED-")) {
                            pinyin = DecoderUtil.decodeQ(pinyin, "UTF-8");
                        }

                        // The count2 guard drops field lines that arrive while no card is open,
                        // for example after a batch has just been flushed and before the next
                        // BEGIN.
                        if (count2 >= 0 && list.get(count2) != null) {
                            list.get(count2).setPinyin(pinyin);
                        }


                    } else if (line.startsWith("X-ENGLISHNAME")) {
                        //get English name
                        number = line.substring(line.indexOf(":") + 1);

                        if (line.contains("QUOTED-")) {
                            number = DecoderUtil.decodeQ(number, "UTF-8");
                        }

                        // X-ENGLISHNAME fills the number field, mirroring the export.
                        if (count2 >= 0 && list.get(count2) != null) {
                            list.get(count2).setNumber(number);
                        }


                    } else if (line.startsWith("TEL")) {
                        //get phone number
                        String num = line.substring(line.indexOf(":") + 1);

                        if (line.contains("QUOTED-")) {
                            num = DecoderUtil.decodeQ(num, "UTF-8");
                        }
                        phone = new PhoneEntry();
                        // Every non-digit is removed, so "+86 (10) 1234-5678" becomes
                        // "861012345678".
                        phone.setNumber(num.trim().replaceAll("\\D", ""));

                        // The order matters: WORK,FAX and HOME,FAX must be tested before HOME and
                        // WORK, or a fax line would match the shorter word first and come back as
                        // type 1 or 3. Lines with no known word, PCS included, default to type 1.
                        if (line.contains("WORK,FAX")) {
                            phone.setType(4);

                        } else if (line.contains("HOME,FAX")) {
                            phone.setType(5);

                        } else if (line.contains("HOME")) {
                            phone.setType(1);

                        } else if (line.contains("CELL")) {
                            phone.setType(2);

                        } else if (line.contains("WORK")) {
                            phone.setType(3);

                        } else if (line.contains("VOICE")) {
                            phone.setType(6);

                        } else if (line.contains("CAR")) {
                            phone.setType(7);

                        } else {
                            phone.setType(1);
                        }

                        // phones stays null until the first BEGIN, so a TEL line before any card
                        // is dropped.
                        if (phones != null) {
                            phones.add(phone);
                        }

                    } else if (line.startsWith("EMAIL")) {
                        //get email
                        String address1 = line.substring(line.indexOf(":") + 1);

                        if (line.contains("QUOTED-")) {
                            address1 = DecoderUtil.decodeQ(address1, "UTF-8");
                        }
                        email = new LabeledValue();
                        email.setNumber(address1);

                        // HOME maps to 1, WORK to 2, INTERNET to 3, CELL to 4, and anything else
                        // to 1.
                        if (line.contains("HOME")) {
                            email.setType(1);

                        } else if (line.contains("WORK")) {
                            email.setType(2);

                        } else if (line.contains("INTERNET")) {
                            email.setType(3);

                        } else if (line.contains("CELL")) {
                            email.setType(4);

                        } else {
                            email.setType(1);
                        }

                        if (labels != null) {
                            labels.add(email);
                        }

                    } else if (line.startsWith("ADR")) {
                        address = new Address();
                        // Skipping the colon and the two semicolons the export writes turns
                        // ":;;STREET-Main;null;null;null;" into "STREET-Main;null;null;null;";
                        // decoding runs after this cut.
                        String string = line.substring(line.indexOf(":") + 3, line.length());

                        if (line.contains("QUOTED-")) {
                            string = DecoderUtil.decodeQ(string, "UTF-8");
                        }

                        // split drops the trailing empty piece left by the final semicolon.
                        String[] address_string = string.split(";");
                        if (address_string.length > 0) {
                            for (int j = 0; j < address_string.length; j++) {
                                // Parts equal to null come from fields that were missing at
                                // export. Each prefix is cut by its exact length (7, 5, 9 or 11),
                                // and parts with no known prefix are ignored.
                                if (!address_string[j].equals("null")) {
                                    if (address_string[j].startsWith("STREET-")) {
                                        address.setStreet(address_string[j].substring(7));

                                    } else if (address_string[j].startsWith("CITY-")) {
                                        address.setCity(address_string[j].substring(5));

                                    } else if (address_string[j].startsWith("PROVINCE-")) {
                                        address.setRegion(address_string[j].substring(9));

                                    } else if (address_string[j].startsWith("POSTALCODE-")) {
                                        address.setPostcode(address_string[j].substring(11));
                                    }
                                }
                            }
                        }


                        // HOME maps to 1, WORK to 2, PARCEL to 3, and anything else, PREF
                        // included, to 1.
                        if (line.contains("HOME")) {
                            address.setType(1);

                        } else if (line.contains("WORK")) {
                            address.setType(2);

                        } else if (line.contains("PARCEL")) {
                            address.setType(3);

                        } else {
                            address.setType(1);
                        }

                        if (calllogs != null) {
                            calllogs.add(address);
                        }

                    } else if (line.startsWith("NOTE")) {
                        //get notes
                        String notes = line.substring(line.indexOf(":") + 1);

                        if (line.contains("QUOTED-")) {
                            notes = DecoderUtil.decodeQ(notes, "UTF-8");
                        }

                        if (count2 >= 0 && list.get(count2) != null) {
                            list.get(count2).setNotes(notes);
                        }


                    } else if (line.startsWith("ORG")) {
                        // get organization
                        String organization = line.substring(line.indexOf(":") + 1);

                        if (line.contains("QUOTED-")) {
                            organization = DecoderUtil.decodeQ(organization, "UTF-8");
                        }

                        if (count2 >= 0 && list.get(count2) != null) {
                            list.get(count2).setOrganization(organization);
                        }

                    } else if (line.startsWith("URL")) {
                        //get website
                        String source = line.substring(line.indexOf(":") + 1);
                        if (count2 >= 0 && list.get(count2) != null) {
                            list.get(count2).setNickname(source);
                        }


                    } else if (line.startsWith("PHOTO")) {
                        //get photo
                        String line_string = line.substring(line.indexOf(":") + 1);
                        String string = "";
                        string = string + line_string;
                        String line_temp = VcfFileReader.readVcfLine();
                        // If the file ends right after PHOTO, message 101 is sent and the unsaved
                        // batch is returned without being inserted; closeVcf still runs in
                        // finally.
                        if (line_temp != null) {
                            line_string = string + line_temp;
                            photo = DecoderUtil.decodeBase64(line_string);

                        } else {
                            Message msg = MainActivity.importHandler.obtainMessage();
                            msg.what = 101;
                            MainActivity.importHandler.sendMessage(msg);
                            System.out.println("photo 。。。。。。   异常了");
                            return list;
                        }

                        if (count2 >= 0 && list.get(count2) != null) {
                            list.get(count2).setPhoto(photo);
                        }


                    } else if (line.startsWith("END") && count2 == 9) {//一次插入10条数据
                        int m = 0;
                        while (m < list.size()) {
                            // Each card is inserted and gets its row id; the photo is dropped only
                            // after the insert, so the database keeps it while the copy sent on
                            // does not.
                            int id = database.insertEntry(list.get(m));
                            list.get(m).setId(id);
                            list.get(m).setPhoto(null);
                            m++;
                        }

                        // The copy is needed because list is cleared right after the send, and the
                        // handler receives the copy instead.
                        List<ContactInfo> temp = new ArrayList<ContactInfo>();
                        temp.addAll(list);

                        Message msg2 = application.timerHandler.obtainMessage();
                        msg2.what = 2;
                        msg2.obj = temp;
                        application.timerHandler.sendMessage(msg2);

                        list.clear();
                        System.gc();
                        Message msg = MainActivity.importHandler.obtainMessage();
                        // Message 111 carries the running total of cards begun, not the size of
                        // this batch.
                        msg.what = 111;
                        msg.obj = count;
                        MainActivity.importHandler.sendMessage(msg);
                        // Resetting to -1 makes the next BEGIN index 0 in the now empty list.
                        count2 = -1;
                    }
                } else {
                    // Stopping returns null, and the cards of the current batch are not inserted.
                    list.clear();
                    list = null;
                    System.gc();

                    return list;
                }
            }



            // Saves the final partial batch of fewer than ten cards, or nothing if the last END
            // flushed it, in the same way as the batch branch.
            for (int m = 0; m < list.size(); m++) {
                int id = database.insertEntry(list.get(m));
                list.get(m).setId(id);
                list.get(m).setPhoto(null);
            }

            List<ContactInfo> temp = new ArrayList<ContactInfo>();
            temp.addAll(list);

            Message msg2 = application.timerHandler.obtainMessage();
            msg2.what = 2;
            msg2.obj = temp;
            // The last batch is sent even when empty, and message 111 follows with the final
            // count.
            application.timerHandler.sendMessage(msg2);


            list.clear();
            list = null;
            System.gc();
            Message msg = MainActivity.importHandler.obtainMessage();
            msg.what = 111;
            msg.obj = count;
            MainActivity.importHandler.sendMessage(msg);
            // list was set to null just above, so a finished import returns null, and the parsed
            // cards reach the rest of the app only through the what = 2 messages.
            return list;

        } catch (UnsupportedEncodingException e) {
            if (list != null) {
                list = null;
            }
            e.printStackTrace();
            return list;
        } catch (IOException e) {
            if (list != null) {
                list.clear();
                list = null;
            }
            e.printStackTrace();
            return list;
        } finally {
            // Runs on every exit, including the early returns inside the try, so the reader opened
            // by openVcf is always released.
            VcfFileReader.closeVcf();
        }

    }


}
