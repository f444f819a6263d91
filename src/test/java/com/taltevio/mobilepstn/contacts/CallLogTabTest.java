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

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final List<String> numbers = new ArrayList<>();
    private final List<Integer> contacts = new ArrayList<>();
    private final long now = System.currentTimeMillis();

    private static RecordStore store() {
        return RecordStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Logs a call as HoldCall_activity does: name, pinyin, photo, number, date, duration, type. */
    private void call(String name, byte[] photo, String number, long agoMs, int duration, int type) {
        store().addRecord(name, new PinyinConverter().toPinyin(name), photo, number,
                String.valueOf(now - agoMs), duration, type);
        numbers.add(number);
    }

    private ContactInfo contact(String name, String number) {
        ContactInfo c = new ContactInfo();
        c.setName(name);
        c.setGroup(new InitialLetterHelper().getInitial(name));
        c.setSource(new PinyinConverter().toPinyin(name));
        ArrayList<PhoneEntry> phones = new ArrayList<>();
        phones.add(new PhoneEntry(number, 2));
        c.setPhoneNumbers(phones);
        c.setLabeledValues(new ArrayList<LabeledValue>());
        c.setCallLogs(new ArrayList<Address>());
        c.setId(EntryStore.getInstance(RuntimeEnvironment.getApplication()).insertEntry(c));
        contacts.add(c.getId());
        return c;
    }

    private MainActivity openCallLogTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        long T1 = System.currentTimeMillis();
        MainActivity a = controller.get();
        ShadowLooper.idleMainLooper();
        System.out.println("OPEN idle1 " + (System.currentTimeMillis() - T1));
        a.findViewById(R.id.relative_title_callLog).performClick();
        System.out.println("OPEN click " + (System.currentTimeMillis() - T1));
        ShadowLooper.idleMainLooper();
        System.out.println("OPEN idle2 " + (System.currentTimeMillis() - T1));
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        return a;
    }

    private static ListView list(MainActivity a) {
        return (ListView) a.findViewById(R.id.calllog_left).findViewById(R.id.calllog_lv_list);
    }

    /** Position of the group with this number in the list, -1 when it is not there. */
    private static int row(MainActivity a, String number) {
        ListView list = list(a);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (number.equals(((CallRecord) list.getAdapter().getItem(i)).getNumber())) return i;
        }
        return -1;
    }

    private static View tap(MainActivity a, String number) {
        ListView list = list(a);
        int i = row(a, number);
        View view = list.getAdapter().getView(i, null, list);
        list.performItemClick(view, i, i);
        ShadowLooper.idleMainLooper();
        return view;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, int drawable) {
        return view.getBackground().getConstantState()
                == view.getContext().getDrawable(drawable).getConstantState();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        for (String number : numbers) {
            for (CallRecord r : store().getAllRecords()) {
                if (number.equals(r.getNumber())) store().saveRecord(r);
            }
        }
        for (int id : contacts) EntryStore.getInstance(RuntimeEnvironment.getApplication()).deleteEntry(id);
        // What call back leaves set; a new process starts without them.
        MainActivity.refreshValue = 0;
        HoldCall_activity.callInProgress = false;
        MyApplication.dialing = false;
        TestHost.shutDown();
    }

    @Test
    public void listShowsGroupsNewestFirstAndATapShowsEveryCallOfTheGroup() {
        long T0 = System.currentTimeMillis();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 149");
        bitmap.eraseColor(0xff3366cc);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 150");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 151");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 152");
        call("周晓燕", png.toByteArray(), "13911112222", 7_200_000, 65, 2);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 153");
        call("周晓燕", png.toByteArray(), "13911112222", 60_000, 0, 3);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 154");
        call("", null, "02088887777", 3_600_000, 8, 1);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 155");

        MainActivity a = openCallLogTab();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 157");
        ListView list = list(a);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 158");
        int zhou = row(a, "13911112222");
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 159");
        int unknown = row(a, "02088887777");
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 160");
        assertTrue(zhou >= 0 && unknown == zhou + 1);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 161");
        View first = list.getAdapter().getView(zhou, null, list);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 162");
        assertEquals("周晓燕", text(first, R.id.calllog_list_tv_name));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 163");
        assertEquals("2", text(first, R.id.calllog_list_tv_num));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 164");
        assertEquals(DateFormat.format("kk:mm", now - 60_000).toString(), text(first, R.id.calllog_list_tv_time));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 165");
        assertTrue(shows(first.findViewById(R.id.calllog_list_iv_calltype),
                R.drawable.dialer_ic_call_log_header_missed_call));
        assertTrue(first.findViewById(R.id.calllog_list_iv_photo).getBackground() instanceof BitmapDrawable);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 168");
        View second = list.getAdapter().getView(unknown, null, list);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 169");
        assertEquals("02088887777", text(second, R.id.calllog_list_tv_name));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 170");
        assertTrue(shows(second.findViewById(R.id.calllog_list_iv_photo), R.drawable.contacts_small_photo));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 171");

        tap(a, "13911112222");
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 173");
        View detail = a.findViewById(R.id.calllog_right);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 174");
        assertEquals("周晓燕", text(detail, R.id.calllog_tv_name));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 175");
        assertEquals("13911112222", text(detail, R.id.calllog_tv_phonenum));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 176");
        ListView calls = (ListView) detail.findViewById(R.id.calllog_lv_detail);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 177");
        assertEquals(2, calls.getAdapter().getCount());
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 178");
        View missed = calls.getAdapter().getView(0, null, calls);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 179");
        assertEquals("未接电话", text(missed, R.id.tv_time));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 180");
        View out = calls.getAdapter().getView(1, null, calls);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 181");
        assertEquals("呼出电话", text(out, R.id.tv_calltype));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 182");
        assertEquals("1分5秒", text(out, R.id.tv_time));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 183");
        assertEquals(DateFormat.format("kk:mm", now - 7_200_000).toString(),
                text(out, R.id.tv_calldate));
    }

    @Test
    public void callBackDialsTheGroupsNumberThroughTheBase() throws Exception {
        long T0 = System.currentTimeMillis();
        BaseStation base = TestHost.connectedService();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 190");
        call("", null, "075523456789", 60_000, 12, 1);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 191");
        MainActivity a = openCallLogTab();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 192");
        tap(a, "075523456789");
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 193");

        a.findViewById(R.id.calllog_rl_dial).performClick();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 195");
        ShadowLooper.idleMainLooper();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 196");
        assertNotNull(base.awaitFrame("OFFHOOK", 3000));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 197");
        assertTrue(base.awaitFrame("DIALING", 3000).contains("075523456789"));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 198");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 199");
        assertEquals(HoldCall_activity.class.getName(), started.getComponent().getClassName());
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 200");
        assertEquals("075523456789", started.getStringExtra("phone_number"));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 201");
    }

    @Test
    public void viewContactOpensTheContactsTabOnItAndSaveContactOffersTheNumber() {
        long T0 = System.currentTimeMillis();
        ContactInfo known = contact("欧阳娜娜", "13577778888");
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 206");
        call("欧阳娜娜", null, "13577778888", 60_000, 30, 1);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 207");
        call("", null, "13566665555", 120_000, 30, 1);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 208");
        MainActivity a = openCallLogTab();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 209");

        tap(a, "13566665555");
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 211");
        View detail = a.findViewById(R.id.calllog_right);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 212");
        assertEquals("保存联系人", text(detail, R.id.calllog_tv_look));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 213");
        detail.findViewById(R.id.calllog_lookorsave_contacts).performClick();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 214");
        Intent save = shadowOf(a).getNextStartedActivity();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 215");
        assertEquals(AddContact_Activity.class.getName(), save.getComponent().getClassName());
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 216");
        ContactInfo offered = (ContactInfo) save.getSerializableExtra("contact");
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 217");
        assertEquals("13566665555", offered.getPhoneNumbers().get(0).getNumber());
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 218");
        controllers.add(Robolectric.buildActivity(AddContact_Activity.class, save).setup());
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 219");

        tap(a, "13577778888");
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 221");
        assertEquals("查看联系人", text(detail, R.id.calllog_tv_look));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 222");
        detail.findViewById(R.id.calllog_lookorsave_contacts).performClick();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 223");
        ShadowLooper.idleMainLooper();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 224");
        assertEquals(3, MainActivity.viewPager.getCurrentItem());
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 225");
        assertEquals("欧阳娜娜", text(a.findViewById(R.id.contact_right), R.id.contacts_detail_tv_name));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 226");
    }

    @Test
    public void deleteOneGroupAfterConfirmingThenTickedGroupsThenAll() {
        long T0 = System.currentTimeMillis();
        call("", null, "13300000001", 60_000, 5, 1);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 231");
        call("", null, "13300000002", 120_000, 5, 2);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 232");
        call("", null, "13300000003", 180_000, 5, 3);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 233");
        call("", null, "13300000004", 240_000, 5, 3);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 234");
        MainActivity a = openCallLogTab();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 235");

        // No free space on the data partition: nothing is deleted.
        tap(a, "13300000001");
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 238");
        a.findViewById(R.id.calllog_imageV_delete).performClick();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 239");
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_bt_ok).performClick();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 240");
        ShadowLooper.idleMainLooper();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 241");
        assertEquals("内存不足，不能操作通话记录", ShadowToast.getTextOfLatestToast());
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 242");
        assertTrue(row(a, "13300000001") >= 0);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 243");

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 245");
        a.findViewById(R.id.calllog_imageV_delete).performClick();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 246");
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 247");
        dialog.findViewById(R.id.delete_bt_ok).performClick();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 248");
        ShadowLooper.idleMainLooper();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 249");
        assertFalse(dialog.isShowing());
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 250");
        assertEquals(-1, row(a, "13300000001"));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 251");
        assertTrue(row(a, "13300000002") >= 0);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 252");

        View left = a.findViewById(R.id.calllog_left);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 254");
        left.findViewById(R.id.calllog_bt_edit).performClick();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 255");
        ListView list = list(a);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 256");
        for (String number : new String[] {"13300000002", "13300000003"}) {
            View view = list.getAdapter().getView(row(a, number), null, list);
            view.findViewById(R.id.calllog_checkBox_choose).performClick();
        }
        left.findViewById(R.id.calllog_bt_delete).performClick();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 261");
        ShadowLooper.idleMainLooper();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 262");
        assertEquals(-1, row(a, "13300000002"));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 263");
        assertEquals(-1, row(a, "13300000003"));
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 264");
        assertTrue(row(a, "13300000004") >= 0);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 265");

        CheckBox all = (CheckBox) left.findViewById(R.id.calllog_cb_selectall);
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 267");
        all.performClick();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 268");
        assertEquals("全不选", all.getText().toString());
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 269");
        left.findViewById(R.id.calllog_bt_delete).performClick();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 270");
        ShadowLooper.idleMainLooper();
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 271");
        assertEquals(0, list.getAdapter().getCount());
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 272");
        assertTrue(store().getAllRecords().isEmpty());
        System.out.println("TIME " + (System.currentTimeMillis() - T0) + " after line 273");
    }
}
