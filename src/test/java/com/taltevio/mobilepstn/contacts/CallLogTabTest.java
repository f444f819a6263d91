/*
 * Exercises MainActivity's call-log tab under Robolectric: the grouped list, the detail pane a tap
 * fills, calling back through the base station, viewing or saving the caller as a contact, and
 * deleting groups. call writes records straight into the shared RecordStore and contact into
 * EntryStore before openCallLogTab builds the activity, so the tab loads them when it starts. Both
 * remember what they added, and tearDown deletes exactly those records and contacts and resets
 * static call flags, leaving other data alone. row, tap, text and shows read and click the list
 * through its adapter.
 */
package com.taltevio.mobilepstn.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevio.mobilepstn.TestHost;
import com.taltevio.mobilepstn.activities.AddContact_Activity;
import com.taltevio.mobilepstn.activities.HoldCall_activity;
import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.database.RecordStore;
import com.taltevio.mobilepstn.model.Address;
import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.model.LabeledValue;
import com.taltevio.mobilepstn.model.PhoneEntry;
import com.taltevio.mobilepstn.utils.InitialLetterHelper;
import com.taltevio.mobilepstn.utils.PinyinConverter;
import com.taltevio.padmobilepstn.R;
import com.taltevio.stubs.BaseStation;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CallLogTabTest {

    /**
     * Every activity a test builds, including ones started from a captured intent, so tearDown can
     * destroy them all.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * One entry per logged call, so a number may repeat; a repeat only runs the deletion pass
     * again.
     */
    private final List<String> numbers = new ArrayList<>();
    private final List<Integer> contacts = new ArrayList<>();
    /**
     * Fixed once per test: record dates are now minus an offset, and expected time strings format
     * the same value, so they agree however long the test runs.
     */
    private final long now = System.currentTimeMillis();

    private static RecordStore store() {
        return RecordStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Logs a call as HoldCall_activity does: name, pinyin, photo, number, date, duration, type. */
    private void call(String name, byte[] photo, String number, long agoMs, int duration, int type) {
        // The date is stored as a decimal string of epoch milliseconds; agoMs 60_000 gives one
        // minute before now.
        store().addRecord(name, new PinyinConverter().toPinyin(name), photo, number,
                String.valueOf(now - agoMs), duration, type);
        numbers.add(number);
    }

    /**
     * Sets group initial, pinyin source, one phone of type 2 and empty email and address lists,
     * then keeps the id from insertEntry for tearDown.
     */
    private void contact(String name, byte[] photo, String number) {
        ContactInfo c = new ContactInfo();
        c.setName(name);
        c.setPhoto(photo);
        c.setGroup(new InitialLetterHelper().getInitial(name));
        c.setSource(new PinyinConverter().toPinyin(name));
        ArrayList<PhoneEntry> phones = new ArrayList<>();
        phones.add(new PhoneEntry(number, 2));
        c.setPhoneNumbers(phones);
        c.setLabeledValues(new ArrayList<LabeledValue>());
        c.setCallLogs(new ArrayList<Address>());
        c.setId(EntryStore.getInstance(RuntimeEnvironment.getApplication()).insertEntry(c));
        contacts.add(c.getId());
    }

    /**
     * PNG is lossless, so the colour survives exactly and showsBlue can compare one pixel for
     * equality.
     */
    private static byte[] bluePhoto() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static boolean showsBlue(ImageView view) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == 0xff3366cc;
    }

    private MainActivity openCallLogTab() {
        MainActivity.refreshValue = 0;  // as in a new process, whatever an earlier test dialled
        TestHost.installAppStore();
        // setup runs the activity through resume; idling lets its posted work finish before the
        // tab is clicked.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        MainActivity a = controller.get();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.relative_title_callLog).performClick();
        ShadowLooper.idleMainLooper();
        // Page 1 of the pager is the call-log tab.
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        return a;
    }

    private static ListView list(MainActivity a) {
        return (ListView) a.findViewById(R.id.calllog_left).findViewById(R.id.calllog_lv_list);
    }

    /** Position of the group with this number in the list, -1 when it is not there. */
    private static int row(MainActivity a, String number) {
        // Linear scan over the adapter; the first group whose CallRecord number matches wins.
        ListView list = list(a);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (number.equals(((CallRecord) list.getAdapter().getItem(i)).getNumber())) return i;
        }
        return -1;
    }

    private static void tap(MainActivity a, String number) {
        ListView list = list(a);
        int i = row(a, number);
        // Binds a fresh row view for position i and clicks with i as both position and id, so the
        // list need not have laid out any children.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        ShadowLooper.idleMainLooper();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Drawables loaded from one resource share a ConstantState, so comparing them tells which
     * resource a background came from.
     */
    private static boolean shows(View view, int drawable) {
        return view.getBackground().getConstantState()
                == view.getContext().getDrawable(drawable).getConstantState();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        // Records are re-read for each logged number, and only records with that number are
        // deleted.
        for (String number : numbers) {
            for (CallRecord r : store().getAllRecords()) {
                if (number.equals(r.getNumber())) store().deleteRecord(r);
            }
        }
        for (int id : contacts) EntryStore.getInstance(RuntimeEnvironment.getApplication()).deleteEntry(id);
        // What call back and save contact leave set; a new process starts without them.
        MainActivity.refreshValue = 0;
        HoldCall_activity.callInProgress = false;
        MyApplication.dialing = false;
        TestHost.shutDown();
    }

    @Test
    public void listShowsGroupsNewestFirstAndATapShowsEveryCallOfTheGroup() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Two calls from one number, two and one minute ago, make one group with count 2; the
        // other two numbers stand alone 30 and 60 minutes back.
        call("周晓燕", png.toByteArray(), "13911112222", 120_000, 65, 2);
        call("周晓燕", png.toByteArray(), "13911112222", 60_000, 0, 3);
        call("", null, "02066665555", 1_800_000, 0, 3);
        call("", null, "02088887777", 3_600_000, 8, 1);

        MainActivity a = openCallLogTab();
        ListView list = list(a);
        int zhou = row(a, "13911112222");
        int missedAlone = row(a, "02066665555");
        int unknown = row(a, "02088887777");
        // Groups are ordered by their newest call: one minute, then 30 minutes, then 60 minutes
        // ago, in adjacent rows.
        assertTrue(zhou >= 0 && missedAlone == zhou + 1 && unknown == missedAlone + 1);
        View first = list.getAdapter().getView(zhou, null, list);
        assertEquals("周晓燕", text(first, R.id.calllog_list_tv_name));
        assertEquals("2", text(first, R.id.calllog_list_tv_num));
        // A group's count also answers for a record whose name is null, as for "".
        CallRecord r = (CallRecord) list.getAdapter().getItem(missedAlone);
        assertEquals(1, store().getRecordSize(new CallRecord(r.getId(), null, "", r.getLogImageKey(), null,
                r.getNumber(), r.getDate(), 0, 3, r.getMinMatchPhone())));
        // A record with photo bytes gets them as a bitmap background in its row.
        assertTrue(first.findViewById(R.id.calllog_list_iv_photo).getBackground() instanceof BitmapDrawable);
        assertTrue(shows(list.getAdapter().getView(missedAlone, null, list).findViewById(R.id.calllog_list_iv_calltype),
                R.drawable.dialer_ic_call_log_header_missed_call));
        View third = list.getAdapter().getView(unknown, null, list);
        // A caller with no name shows the number where the name goes.
        assertEquals("02088887777", text(third, R.id.calllog_list_tv_name));
        // Calls from today show only the time in kk:mm.
        assertEquals(DateFormat.format("kk:mm", now - 3_600_000).toString(), text(third, R.id.calllog_list_tv_time));
        assertTrue(shows(third.findViewById(R.id.calllog_list_iv_calltype),
                R.drawable.dialer_ic_call_log_header_incoming_call));
        assertTrue(shows(third.findViewById(R.id.calllog_list_iv_photo), R.drawable.contacts_small_photo));

        tap(a, "13911112222");
        View detail = a.findViewById(R.id.calllog_right);
        assertEquals("周晓燕", text(detail, R.id.calllog_tv_name));
        assertEquals("13911112222", text(detail, R.id.calllog_tv_phonenum));
        ListView calls = (ListView) detail.findViewById(R.id.calllog_lv_detail);
        // Both calls of the group, newest first: the missed one shows its label in the time field
        // instead of a duration, and 65 s of outgoing call reads as 1 minute 5 seconds.
        assertEquals(2, calls.getAdapter().getCount());
        View missed = calls.getAdapter().getView(0, null, calls);
        assertEquals("未接电话", text(missed, R.id.tv_time));
        View out = calls.getAdapter().getView(1, null, calls);
        assertEquals("呼出电话", text(out, R.id.tv_calltype));
        assertEquals("1分5秒", text(out, R.id.tv_time));
        assertEquals(DateFormat.format("kk:mm", now - 120_000).toString(),
                text(out, R.id.tv_calldate));
    }

    @Test
    public void callBackDialsTheGroupsNumberThroughTheBase() throws Exception {
        call("", null, "075523456789", 60_000, 12, 1);
        MainActivity a = openCallLogTab();
        tap(a, "075523456789");
        BaseStation base = TestHost.connectedService();

        a.findViewById(R.id.calllog_rl_dial).performClick();
        ShadowLooper.idleMainLooper();
        // Dialling sends an OFFHOOK frame and then a DIALING frame carrying the number, each
        // awaited up to 3 s.
        assertNotNull(base.awaitFrame("OFFHOOK", 3000));
        assertTrue(base.awaitFrame("DIALING", 3000).contains("075523456789"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HoldCall_activity.class.getName(), started.getComponent().getClassName());
        // The call screen is started with the group's number in the phone_number extra.
        assertEquals("075523456789", started.getStringExtra("phone_number"));
    }

    @Test
    public void viewContactOpensTheContactsTabOnItAndSaveContactOffersTheNumber() {
        contact("欧阳娜娜", bluePhoto(), "13577778888");
        contact("欧阳娜", null, "13577778888");  // shares her number
        call("欧阳娜娜", bluePhoto(), "13577778888", 60_000, 30, 1);
        call("", null, "13566665555", 120_000, 30, 1);
        MainActivity a = openCallLogTab();

        tap(a, "13566665555");
        View detail = a.findViewById(R.id.calllog_right);
        // A number with no matching contact offers to save one.
        assertEquals("保存联系人", text(detail, R.id.calllog_tv_look));
        detail.findViewById(R.id.calllog_lookorsave_contacts).performClick();
        Intent save = shadowOf(a).getNextStartedActivity();
        assertEquals(AddContact_Activity.class.getName(), save.getComponent().getClassName());
        // The add screen receives a ContactInfo whose first phone is the caller's number.
        ContactInfo offered = (ContactInfo) save.getSerializableExtra("contact");
        assertEquals("13566665555", offered.getPhoneNumbers().get(0).getNumber());
        // Built from the captured intent so the add screen really starts, and kept so tearDown
        // destroys it.
        controllers.add(Robolectric.buildActivity(AddContact_Activity.class, save).setup());

        tap(a, "13577778888");
        assertEquals("查看联系人", text(detail, R.id.calllog_tv_look));
        detail.findViewById(R.id.calllog_lookorsave_contacts).performClick();
        ShadowLooper.idleMainLooper();
        // Page 3 is the contacts tab; it opens on the contact whose name matches the call, not the
        // other contact sharing the number.
        assertEquals(3, MainActivity.viewPager.getCurrentItem());
        assertEquals("欧阳娜娜", text(a.findViewById(R.id.contact_right), R.id.contacts_detail_tv_name));
    }

    @Test
    public void deleteOneGroupAfterConfirmingThenTickedGroupsThenAll() {
        call("", null, "13300000001", 60_000, 5, 1);
        call("", null, "13300000002", 120_000, 5, 2);
        call("", null, "13300000003", 180_000, 5, 3);
        call("", null, "13300000004", 240_000, 5, 3);
        MainActivity a = openCallLogTab();

        // No free space on the data partition: nothing is deleted.
        tap(a, "13300000001");
        a.findViewById(R.id.calllog_imageV_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_bt_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("内存不足，不能操作通话记录", ShadowToast.getTextOfLatestToast());
        // The group survives the refused delete.
        assertTrue(row(a, "13300000001") >= 0);

        // Registering free blocks on the data partition lets the same confirmed delete go through.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        a.findViewById(R.id.calllog_imageV_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.delete_bt_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(-1, row(a, "13300000001"));
        assertTrue(row(a, "13300000002") >= 0);

        View left = a.findViewById(R.id.calllog_left);
        ListView list = list(a);
        for (String number : new String[] {"13300000002", "13300000003"}) {
            View view = list.getAdapter().getView(row(a, number), null, list);
            // Ticks each group's checkbox on a freshly bound row view.
            view.findViewById(R.id.calllog_checkBox_choose).performClick();
        }
        // The ticked groups go without a confirmation click, and the unticked one stays.
        left.findViewById(R.id.calllog_bt_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, row(a, "13300000002"));
        assertEquals(-1, row(a, "13300000003"));
        assertTrue(row(a, "13300000004") >= 0);

        CheckBox all = (CheckBox) left.findViewById(R.id.calllog_cb_selectall);
        all.performClick();
        // Select-all flips its label to the deselect-all text.
        assertEquals("全不选", all.getText().toString());
        left.findViewById(R.id.calllog_bt_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        // The store must be empty afterwards, so this holds only when no records from elsewhere
        // remain.
        assertTrue(store().getAllRecords().isEmpty());
    }

    @Test
    public void unknownCallersLongNamesBigGroupsAndOlderDaysFollowTheListAndDetailRules() {
        // Twelve calls from one number, one to twelve minutes ago, make a single group.
        for (int i = 1; i <= 12; i++) call("Christopher Robinson", null, "13822223333", i * 60_000, 20, 1);
        long ringAt = now - 30_000;
        // The number is two spaces followed by the ring time; the list and detail treat it as an
        // unknown caller with no number.
        call("", null, "  " + ringAt, 30_000, 0, 3);
        call("", null, "13822224444", 3 * 86_400_000L, 20, 2);
        call("赵敏", bluePhoto(), "13822225555", 40_000, 20, 1);
        MainActivity a = openCallLogTab();
        ListView list = list(a);

        View unknown = list.getAdapter().getView(row(a, "  " + ringAt), null, list);
        assertEquals("未知联系人", text(unknown, R.id.calllog_list_tv_name));
        View big = list.getAdapter().getView(row(a, "13822223333"), null, list);
        // A long name is cut to its first 13 characters plus "...".
        assertEquals("Christopher R...", text(big, R.id.calllog_list_tv_name));
        // Counts above 9 show as "9+".
        assertEquals("9+", text(big, R.id.calllog_list_tv_num));
        int old = row(a, "13822224444");
        View older = list.getAdapter().getView(old, null, list);
        // A call three days old gets a visible date divider in yyyy-MM-dd.
        assertEquals(View.VISIBLE, older.findViewById(R.id.calllog_list_date_division).getVisibility());
        assertEquals(DateFormat.format("yyyy-MM-dd", now - 3 * 86_400_000L).toString(),
                text(older, R.id.calllog_list_date_division));

        tap(a, "13822225555");
        View detail = a.findViewById(R.id.calllog_right);
        assertTrue(showsBlue((ImageView) detail.findViewById(R.id.calllog_iv_photo)));
        tap(a, "  " + ringAt);
        // Tapping another group replaces the previous caller's photo.
        assertFalse(showsBlue((ImageView) detail.findViewById(R.id.calllog_iv_photo)));
        assertEquals("未知联系人", text(detail, R.id.calllog_tv_name));
        assertEquals("无号码", text(detail, R.id.calllog_tv_phonenum));
        // With no number, calling back and viewing or saving a contact are disabled.
        assertFalse(detail.findViewById(R.id.calllog_rl_dial).isClickable());
        assertFalse(detail.findViewById(R.id.calllog_lookorsave_contacts).isClickable());

        // The detail holds 9 calls; a drag that ends with its last row in view loads the rest.
        tap(a, "13822223333");
        ListView calls = (ListView) detail.findViewById(R.id.calllog_lv_detail);
        assertEquals(9, calls.getAdapter().getCount());
        // Dragging up until the last visible row is in view loads the remaining three calls.
        TestHost.dragUp(calls, calls.getChildAt(calls.getChildCount() - 1));
        assertEquals(12, calls.getAdapter().getCount());
    }
}
