/*
 * Exercises the contacts tab's menu and its vCard import and export in a Robolectric MainActivity.
 * Each test writes .vcf files under the shadow external storage with vcf or writeCards, opens the
 * activity on the contacts tab with start, then drives the menu through choose, importFiles or
 * export and waits for the toast that ends each run. stored and describe flatten every EntryStore
 * contact into one comparable string keyed by name, so an import can be checked field by field and
 * an export can be checked by importing it back. tearDown clears the store, the popup and every
 * file under external storage, so each test begins empty.
 */
package com.taltevio.mobilepstn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevio.mobilepstn.TestHost;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.padmobilepstn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The contacts tab's menu, vCard import and vCard export. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class VcardMenuTest {

    /**
     * Set by start; tearDown takes it through pause, stop and destroy only when a test got that
     * far.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Contacts are cleared first so listings count only this test's cards, and storage is mounted
     * with free data blocks before the activity exists; the title click switches to the contacts
     * tab, and idling the looper lets that switch finish.
     */
    private MainActivity start() {
        clearContacts();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        TestHost.installAppStore();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        a.findViewById(R.id.relative_title_contact).performClick();
        ShadowLooper.idleMainLooper();
        return a;
    }

    @After
    public void tearDown() {
        // popupWindow is a static on MainActivity, so it has to be dismissed here or it would
        // outlive this activity into the next test.
        MainActivity.dismissPopup();
        if (controller != null) controller.pause().stop().destroy();
        clearContacts();
        TestHost.shutDown();
        // Removes every file written or exported here, so the next test's import listing sees only
        // its own files.
        deleteTree(Environment.getExternalStorageDirectory());
    }

    /**
     * Deletes by id every contact the shared store returns; called before and after each test and
     * to empty the store before a re-import.
     */
    static void clearContacts() {
        EntryStore store = EntryStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        for (ContactInfo c : store.getAllEntries()) store.deleteEntry(c.getId());
    }

    /**
     * Depth first, because a directory must be emptied before it can be deleted; the storage root
     * itself is kept so later writes still have somewhere to go.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        if (!f.equals(Environment.getExternalStorageDirectory())) f.delete();
    }

    @Test
    public void menuOpensAndClosesAndOffersImportAndExport() {
        MainActivity a = start();
        a.menuButton.performClick();
        assertTrue(MainActivity.popupWindow.isShowing());
        a.menuButton.performClick();
        // A second click closes the popup and also sets the static to null, not merely hides it.
        assertTrue(MainActivity.popupWindow == null);

        a.menuButton.performClick();
        long t = SystemClock.uptimeMillis();
        // A down touch handed to the activity closes an open popup the same way.
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(MainActivity.popupWindow == null);

        a.menuButton.performClick();
        MainActivity.popupWindow.getContentView().findViewById(R.id.rl_inputAndOutput).performClick();
        // Picking the import/export row closes the popup before the choice dialog appears.
        assertTrue(MainActivity.popupWindow == null);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        ListView items = (ListView) choice.findViewById(R.id.list_im_export);
        assertEquals("从存储设备导入", items.getAdapter().getItem(0));
        assertEquals("导出到存储设备", items.getAdapter().getItem(1));
    }

    /** A small real JPEG, base64 as the app's vCards carry it. */
    private static String photo() {
        // Once the bytes are cached every call returns the same string, which is what lets the
        // import test hash the static photo field and compare.
        if (photo != null) return Base64.getEncoder().encodeToString(photo);
        // A 12 by 12 red bitmap compressed as JPEG at quality 90 gives a small but real image.
        Bitmap b = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        photo = out.toByteArray();
        return Base64.getEncoder().encodeToString(photo);
    }

    /**
     * Stays null until photo() first runs; Arrays.hashCode of null is 0, so assertions on it only
     * hold after writeCards.
     */
    private static byte[] photo;

    /** Writes the lines with CRLF ends; a PHOTO line is folded as the app folds it (74, then " " + 73). */
    private static File vcf(String path, String... lines) throws Exception {
        // Paths are relative to the storage root, and mkdirs makes subfolders such as backup and
        // old.
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        StringBuilder sb = new StringBuilder();
        for (String l : lines) {
            // Worked example: a 200-character PHOTO line becomes characters 0 to 73, then a space
            // plus 74 to 146, then a space plus 147 to 199, so no physical line exceeds 74
            // characters before CRLF.
            if (l.startsWith("PHOTO") && l.length() > 74) {
                sb.append(l, 0, 74).append("\r\n");
                for (int i = 74; i < l.length(); i += 73) {
                    sb.append(' ').append(l, i, Math.min(l.length(), i + 73)).append("\r\n");
                }
            } else {
                sb.append(l).append("\r\n");
            }
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(sb.toString().getBytes("UTF-8"));
        }
        return f;
    }

    /**
     * Placed between a property name and its value so the value is read as quoted-printable UTF-8.
     */
    private static final String QP = ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:";

    /**
     * family.vcf sits in a subfolder and holds one card using every field plus a sparse card;
     * work.vcf sits at the root.
     */
    private static void writeCards() throws Exception {
        vcf("backup/family.vcf",
                "BEGIN:VCARD", "VERSION:3.0",
                "FN" + QP + "=E5=BC=A0=E4=B8=89", "N" + QP + "=E5=BC=A0=E4=B8=89;;;;",
                "NICKNAME" + QP + "=E5=B0=8F=E5=BC=A0", "X-ENGLISHNAME:Zhang San",
                "TEL;TYPE=CELL:138-0000-0001", "TEL;TYPE=WORK,FAX:010 8888 6666", "TEL;TYPE=X-BOAT:13900000002",
                "EMAIL;TYPE=WORK:zhang.san@example.com",
                "ADR;TYPE=HOME" + QP + ";;STREET-=E9=95=BF=E5=AE=89=E8=A1=971=E5=8F=B7;CITY-=E5=8C=97=E4=BA=AC;"
                        + "PROVINCE-=E5=8C=97=E4=BA=AC;POSTALCODE-100000;",
                "NOTE" + QP + "=E8=80=81=E5=90=8C=E5=AD=A6", "ORG" + QP + "=E5=85=89=E6=98=8E=E5=85=AC=E5=8F=B8",
                "URL:http://zhangsan.example.com",
                "PHOTO;ENCODING=BASE64;JPEG:" + photo(),
                "END:VCARD",
                "BEGIN:VCARD", "VERSION:3.0",
                "FN" + QP + "Anna_Smith", "N" + QP + "Anna_Smith;;;;",
                "TEL;TYPE=HOME,FAX:02087654321", "TEL;TYPE=CAR:13700000003",
                "EMAIL;TYPE=INTERNET:anna@example.org",
                "END:VCARD");
        // The second card here has FN and TEL but no N line, and the first card's ADR uses the
        // literal text null for two parts.
        vcf("work.vcf",
                "BEGIN:VCARD", "VERSION:3.0",
                "FN" + QP + "=E6=9D=8E=E5=9B=9B", "N" + QP + "=E6=9D=8E=E5=9B=9B;;;;",
                "TEL;TYPE=HOME:01012345678", "TEL;TYPE=VOICE:075512345678",
                "EMAIL;TYPE=HOME:lisi@example.net",
                "ADR;TYPE=WORK" + QP + ";;STREET-Nanjing_Road_8;CITY-Shanghai;null;null;",
                "END:VCARD",
                "BEGIN:VCARD", "VERSION:3.0",
                "FN" + QP + "Bob_Lee", "TEL;TYPE=CELL:13600000004",
                "END:VCARD");
        // Found in a subfolder and listed, but the import test never ticks it, so its card must
        // not be stored.
        vcf("old/skip.vcf", "BEGIN:VCARD", "VERSION:3.0", "FN:Not Ticked", "END:VCARD");
        // Card text under a .txt name; the listing must leave it out.
        vcf("notes.txt", "BEGIN:VCARD", "FN:Not A Vcf", "END:VCARD");
    }

    /**
     * A contact without photo bytes reads "photo 0" because Arrays.hashCode(null) is 0; the null
     * checks skip phone, email and address lists that were never set.
     */
    private static String describe(ContactInfo c, byte[] photo) {
        StringBuilder sb = new StringBuilder(c.getName() + "|" + c.getGroup() + "|" + c.getSource() + "|"
                + c.getPinyin() + "|" + c.getNumber() + "|" + c.getNickname() + "|" + c.getNotes() + "|"
                + c.getOrganization() + "|photo " + java.util.Arrays.hashCode(photo));
        if (c.getPhoneNumbers() != null) for (com.taltevio.mobilepstn.model.PhoneEntry p : c.getPhoneNumbers())
            sb.append("|tel ").append(p.getType()).append(' ').append(p.getNumber());
        if (c.getLabeledValues() != null) for (com.taltevio.mobilepstn.model.LabeledValue e : c.getLabeledValues())
            sb.append("|email ").append(e.getType()).append(' ').append(e.getNumber());
        if (c.getCallLogs() != null) for (com.taltevio.mobilepstn.model.Address d : c.getCallLogs())
            sb.append("|adr ").append(d.getType()).append(' ').append(d.getStreet()).append(',').append(d.getCity())
                    .append(',').append(d.getRegion()).append(',').append(d.getPostcode());
        return sb.toString();
    }

    /**
     * TreeMap keeps String order, so Latin names sort before the CJK ones as the import test
     * expects; two contacts with one name would collapse into a single entry. Each contact is
     * re-read by id, and its photo bytes come from getEntryData.
     */
    private static java.util.TreeMap<String, String> stored(MainActivity a) {
        java.util.TreeMap<String, String> all = new java.util.TreeMap<String, String>();
        EntryStore store = EntryStore.getInstance(a);
        for (ContactInfo c : store.getAllEntries()) {
            all.put(c.getName(), describe(store.getEntry(c.getId()), store.getEntryData(c.getId())));
        }
        return all;
    }

    /**
     * Item 0 is import and item 1 is export; idling the looper runs whatever the item click
     * posted.
     */
    private static void choose(MainActivity a, int item) {
        a.menuButton.performClick();
        MainActivity.popupWindow.getContentView().findViewById(R.id.rl_inputAndOutput).performClick();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_im_export);
        items.performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    /** Menu, import, tick the named files, OK; waits for the toast that ends the import. */
    private static java.util.List<String> importFiles(MainActivity a, String... names) {
        choose(a, 0);
        // On timeout the failure message is the latest toast, which tells why no selection dialog
        // appeared.
        assertTrue(ShadowToast.getTextOfLatestToast(), TestHost.waitFor(() -> a.importSelectDialog != null && a.importSelectDialog.isShowing(), 5000));
        LinearLayout rows = (LinearLayout) a.importSelectDialog.findViewById(R.id.add_content);
        java.util.List<String> listed = new java.util.ArrayList<String>();
        // Every listed name is collected whether or not it gets ticked; only rows named in names
        // have their checkbox clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            String name = ((TextView) rows.getChildAt(i).findViewById(R.id.tv_import)).getText().toString();
            listed.add(name);
            if (java.util.Arrays.asList(names).contains(name)) rows.getChildAt(i).findViewById(R.id.cb_import).performClick();
        }
        // Sorted so the returned list does not depend on the order files were found.
        java.util.Collections.sort(listed);
        a.importSelectDialog.findViewById(R.id.bt_select_import_ok).performClick();
        // The import finishes off the main thread, so its completion toast is the only end signal
        // and is waited for up to 10 s.
        assertTrue(ShadowToast.getTextOfLatestToast(), TestHost.waitFor(() -> "导入完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
        return listed;
    }

    @Test
    public void importListsTheVcfFilesAndStoresTheTickedCardsWithEveryField() throws Exception {
        writeCards();
        MainActivity a = start();
        // notes.txt is absent, while skip.vcf from the old subfolder is listed but left unticked.
        assertEquals(java.util.Arrays.asList("family.vcf", "skip.vcf", "work.vcf"), importFiles(a, "family.vcf", "work.vcf"));

        java.util.TreeMap<String, String> all = stored(a);
        // Underscores in FN come back as spaces, the card with no N line is still stored, and the
        // unticked card is missing.
        assertEquals(java.util.Arrays.asList("Anna Smith", "Bob Lee", "张三", "李四"), new java.util.ArrayList<String>(all.keySet()));
        // Separators are dropped from numbers (138-0000-0001 becomes 13800000001) and types map as
        // CELL 2, WORK,FAX 4, X-BOAT 1, email WORK 2, ADR HOME 1; getPinyin carries the NICKNAME,
        // getNumber the X-ENGLISHNAME and getNickname the URL.
        assertEquals("张三|Z|zhangsan|小张|Zhang San|http://zhangsan.example.com|老同学|光明公司|photo "
                + java.util.Arrays.hashCode(photo) + "|tel 2 13800000001|tel 4 01088886666|tel 1 13900000002"
                + "|email 2 zhang.san@example.com|adr 1 长安街1号,北京,北京,100000", all.get("张三"));
        // Fields missing from the card read null; HOME,FAX maps to 5, CAR to 7 and an INTERNET
        // email to 3, and the source is the lower-cased name.
        assertEquals("Anna Smith|A|anna smith|null|null|null|null|null|photo 0|tel 5 02087654321|tel 7 13700000003"
                + "|email 3 anna@example.org", all.get("Anna Smith"));
        ListView list = (ListView) a.findViewById(R.id.contact_left).findViewById(R.id.acbuwa_list);
        // The contacts list shows all four imported cards without a manual refresh.
        assertEquals(4, list.getAdapter().getCount());
    }

    /** Menu, export, OK on the path dialog; returns the path the dialog names. */
    private static String export(MainActivity a) {
        // Reset so a completion toast left by an earlier export cannot end this wait at once.
        ShadowToast.reset();
        choose(a, 1);
        // Read before OK, so it is the path the dialog promised rather than one found afterwards.
        String shown = ((TextView) a.exportPathDialog.findViewById(R.id.tv_export_path)).getText().toString();
        a.exportPathDialog.findViewById(R.id.bt_export_path_ok).performClick();
        assertTrue(TestHost.waitFor(() -> "导出完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
        return shown;
    }

    @Test
    public void exportWritesNumberedFilesThatImportBackAsTheSameContacts() throws Exception {
        writeCards();
        MainActivity a = start();
        importFiles(a, "family.vcf", "work.vcf");
        java.util.TreeMap<String, String> before = stored(a);

        File dir = Environment.getExternalStorageDirectory();
        // Each export writes a new numbered file in the storage root instead of overwriting:
        // 00001.vcf first, then 00002.vcf.
        assertEquals("系统会将您的联系人列表导出到以下文件：" + dir + "/00001.vcf", export(a));
        assertEquals("系统会将您的联系人列表导出到以下文件：" + dir + "/00002.vcf", export(a));
        assertEquals(4, com.taltevio.mobilepstn.utils.VcfFileReader.countVcfItems(dir + "/00002.vcf"));

        // Importing the second export into an empty store must rebuild identical describe strings,
        // photo bytes included.
        clearContacts();
        ShadowToast.reset();
        importFiles(a, "00002.vcf");
        assertEquals(before, stored(a));
    }

    @Test
    public void anExportFileThatCannotBeOpenedIsReportedAsAnError() {
        MainActivity a = start();
        // One contact gives the export something to write, since with none it stops at the
        // no-contacts toast.
        ContactInfo c = new ContactInfo();
        c.setName("Bob_Lee");
        EntryStore.getInstance(a).insertEntry(c);
        // A non-empty directory occupies the name 00001.vcf, so the export cannot open that file
        // and must end on the error toast.
        new File(Environment.getExternalStorageDirectory(), "00001.vcf/kept").mkdirs();
        ShadowToast.reset();
        choose(a, 1);
        a.exportPathDialog.findViewById(R.id.bt_export_path_ok).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), TestHost.waitFor(() -> "导出出错".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void emptyStorageNoContactsAndCancelsGiveTheirMessagesAndTheNextRunStillWorks() throws Exception {
        MainActivity a = start();
        choose(a, 0);
        // With no .vcf on storage, the import ends on a toast instead of the selection dialog.
        assertTrue(TestHost.waitFor(() -> "没有vcf文件可供导入".equals(ShadowToast.getTextOfLatestToast()), 5000));
        choose(a, 1);
        // With no contacts the export refuses before any worker runs, so the toast is checked
        // without waiting.
        assertEquals("没有可供导出的联系人", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        choose(a, 0);
        // Unmounted storage is refused at once as well; remounting afterwards lets the rest of the
        // test run.
        assertEquals("SD卡不可用，请检查其状态", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // Enough cards that a cancel lands while the worker runs.
        String[] many = new String[200 * 4];
        // No VERSION lines; card 0 is Card_0 with number 13900001000 and card 199 has 13900001199.
        for (int i = 0; i < 200; i++) {
            many[4 * i] = "BEGIN:VCARD";
            many[4 * i + 1] = "FN:Card_" + i;
            many[4 * i + 2] = "TEL;TYPE=CELL:1390000" + (1000 + i);
            many[4 * i + 3] = "END:VCARD";
        }
        vcf("many.vcf", many);
        importFiles(a, "many.vcf");
        choose(a, 1);
        a.exportPathDialog.findViewById(R.id.bt_export_path_ok).performClick();
        // Cancelling the loading dialog right after OK stops the export mid-run.
        a.loadingDialog.cancel();
        assertTrue(TestHost.waitFor(() -> "导出取消".equals(ShadowToast.getTextOfLatestToast()), 5000));
        File first = new File(Environment.getExternalStorageDirectory(), "00001.vcf");
        // The part-written 00001.vcf stays on storage holding fewer than all 200 cards.
        assertTrue(com.taltevio.mobilepstn.utils.VcfFileReader.countVcfItems(first.getPath()) < 200);

        // Deleted so the import listing holds only many.vcf, which is then the first row.
        first.delete();
        choose(a, 0);
        assertTrue(TestHost.waitFor(() -> a.importSelectDialog != null && a.importSelectDialog.isShowing(), 5000));
        ((LinearLayout) a.importSelectDialog.findViewById(R.id.add_content)).getChildAt(0)
                .findViewById(R.id.cb_import).performClick();
        a.importSelectDialog.findViewById(R.id.bt_select_import_ok).performClick();
        a.progressDialog.cancel();
        assertTrue(TestHost.waitFor(() -> "导入取消".equals(ShadowToast.getTextOfLatestToast()), 5000));
        int kept = EntryStore.getInstance(a).getEntryTotal();
        // The store already held 200 cards, so a cancelled second import leaves fewer than 400.
        assertTrue(kept < 400);

        // Though 00001.vcf was deleted, this export names 00002.vcf, so numbering does not fall
        // back to a freed name.
        assertEquals("系统会将您的联系人列表导出到以下文件：" + Environment.getExternalStorageDirectory() + "/00002.vcf",
                export(a));
        // After both cancels a full export writes exactly as many cards as the store holds.
        assertEquals(kept, com.taltevio.mobilepstn.utils.VcfFileReader.countVcfItems(
                Environment.getExternalStorageDirectory() + "/00002.vcf"));
    }
}
