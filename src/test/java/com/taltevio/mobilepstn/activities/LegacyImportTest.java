/*
 * Writes a two-card vCard file to external storage, presses ExportActivity's only button, and
 * checks that the contact store holds exactly the parsed fields. It then opens the main screen's
 * contact tab to see both entries listed. tearDown clears contacts, shuts the host down and
 * deletes the file, so later tests start empty.
 */
package com.taltevio.mobilepstn.activities;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.taltevio.mobilepstn.TestHost;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.padmobilepstn.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** ExportActivity's button imports contacts.vcf. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LegacyImportTest {

    @After
    public void tearDown() {
        VcardMenuTest.clearContacts();
        TestHost.shutDown();
        new File(Environment.getExternalStorageDirectory(), "contacts.vcf").delete();
    }

    @Test
    public void theButtonImportsContactsVcf() throws Exception {
        // Clears first so the store holds only the two cards read below.
        VcardMenuTest.clearContacts();
        // Marks external storage as mounted so the activity can reach the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "contacts.vcf"))) {
            // The first card has a quoted-printable UTF-8 name, two phones, an email, an address
            // and a note. The second has no note, so its notes read back as null. Underscores in
            // both cards are expected back as spaces.
            out.write(("BEGIN:VCARD\r\nVERSION:3.0\r\nFN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E7=8E=8B=E4=BA=94\r\n"
                    + "TEL;TYPE=CELL:13500000005\r\nTEL;TYPE=HOME,FAX:02011112222\r\nEMAIL;TYPE=WORK:wangwu@example.com\r\n"
                    + "ADR;TYPE=WORK:;;Renmin_Road_5;Guangzhou;;;\r\nNOTE:friend\r\nEND:VCARD\r\n"
                    + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Carol_King\r\nTEL;TYPE=WORK:02133334444\r\n"
                    + "ADR;TYPE=HOME:;;Nanjing_Road_8;Shanghai;Shanghai;200000;China\r\nEND:VCARD\r\n").getBytes("UTF-8"));
        }
        ActivityController<ExportActivity> c = Robolectric.buildActivity(ExportActivity.class).setup();
        // The button is found by position: the first child of the layout root under
        // android.R.id.content.
        ViewGroup root = (ViewGroup) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        c.pause().stop().destroy();

        EntryStore store = EntryStore.getInstance(RuntimeEnvironment.getApplication());
        StringBuilder all = new StringBuilder();
        for (ContactInfo s : store.getAllEntries()) {
            // Each listed entry is fetched again by id and flattened into one line. A single
            // assertion then covers name, notes, numbers, labeled values and addresses together
            // with their type codes.
            ContactInfo e = store.getEntry(s.getId());
            all.append(e.getName()).append('|').append(e.getNotes());
            for (com.taltevio.mobilepstn.model.PhoneEntry p : e.getPhoneNumbers()) all.append("|tel ").append(p.getType()).append(' ').append(p.getNumber());
            for (com.taltevio.mobilepstn.model.LabeledValue v : e.getLabeledValues()) all.append("|email ").append(v.getType()).append(' ').append(v.getNumber());
            for (com.taltevio.mobilepstn.model.Address d : e.getCallLogs()) all.append("|adr ").append(d.getType()).append(' ').append(d.getStreet()).append(',').append(d.getCity());
            all.append('\n');
        }
        // The expected types pin the mapping, for example TEL;TYPE=CELL to 2, HOME,FAX to 5,
        // ADR;TYPE=WORK to 2 and ADR;TYPE=HOME to 1.
        assertEquals("王五|friend|tel 2 13500000005|tel 5 02011112222|email 2 wangwu@example.com|adr 2 Renmin Road 5,Guangzhou\n"
                + "Carol King|null|tel 3 02133334444|adr 1 Nanjing Road 8,Shanghai\n", all.toString());

        TestHost.installAppStore();
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
        m.get().findViewById(R.id.relative_title_contact).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) m.get().findViewById(R.id.contact_left).findViewById(R.id.acbuwa_list);
        // Two cards were read, so the contact list must show two rows.
        assertEquals(2, list.getAdapter().getCount());
        m.pause().stop().destroy();
    }
}
