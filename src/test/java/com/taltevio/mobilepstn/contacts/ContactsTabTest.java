/*
 * Robolectric tests that drive MainActivity's contacts page on a landscape tablet screen, using
 * contacts written straight into the shared EntryStore. Each test inserts rows through store(),
 * which records their ids, then builds the activity with openContactsTab. That helper clicks the
 * contacts title and waits until the left fragment has loaded its list. Helpers then read the list
 * adapter, tap rows, type into the search field and read the right-hand detail pane, idling the
 * main looper after each step so posted UI work runs before any assertion. tearDown destroys every
 * activity built and deletes only the recorded ids, so rows already in contacts.db survive.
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
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevio.mobilepstn.TestHost;
import com.taltevio.mobilepstn.activities.HoldCall_activity;
import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.model.Address;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.model.LabeledValue;
import com.taltevio.mobilepstn.model.PhoneEntry;
import com.taltevio.mobilepstn.utils.InitialLetterHelper;
import com.taltevio.mobilepstn.utils.PinyinConverter;
import com.taltevio.padmobilepstn.R;
import com.taltevio.stubs.BaseStation;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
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

/** The contacts tab (page 3 of MainActivity) on contacts stored in contacts.db. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ContactsTabTest {

    /**
     * Every activity a test builds is kept here so tearDown can destroy all of them, including the
     * second one the restart test opens.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();
    /**
     * Ids of the rows this test inserted; tearDown deletes exactly these and leaves other rows
     * alone.
     */
    private final List<Integer> stored = new ArrayList<>();

    @After
    public void tearDown() {
        // Each controller goes through pause, stop and destroy in the order the Android lifecycle
        // requires.
        for (ActivityController<MainActivity> c : controllers) c.pause().stop().destroy();
        EntryStore store = EntryStore.getInstance(RuntimeEnvironment.getApplication());
        for (int id : stored) store.deleteEntry(id);
        // The call flag is static, so it is reset here, or a dial in one test would still be set
        // when the next test starts.
        HoldCall_activity.callInProgress = false;
        TestHost.shutDown();
    }

    /** A contact as NewContact_activity saves it: group = initial letter, source = pinyin. */
    private static ContactInfo contact(String name, String... phones) {
        // Builds the contact in memory only; store() is what writes it to the database.
        ContactInfo c = new ContactInfo();
        c.setName(name);
        // The group is the initial letter that the list sorts and heads its sections by, and the
        // source holds the pinyin that searches match against.
        c.setGroup(new InitialLetterHelper().getInitial(name));
        c.setSource(new PinyinConverter().toPinyin(name));
        ArrayList<PhoneEntry> list = new ArrayList<>();
        // Every number gets type 2, which the detail pane labels 手机, as the first expected line of
        // the field test shows.
        for (String p : phones) list.add(new PhoneEntry(p, 2));
        c.setPhoneNumbers(list);
        // The other lists are set empty rather than left null.
        c.setLabeledValues(new ArrayList<LabeledValue>());
        c.setCallLogs(new ArrayList<Address>());
        return c;
    }

    private ContactInfo store(ContactInfo c) {
        // insertEntry returns the new row id, which is put on the contact so tests can compare it
        // with intent extras and tearDown can delete it.
        c.setId(EntryStore.getInstance(RuntimeEnvironment.getApplication()).insertEntry(c));
        stored.add(c.getId());
        return c;
    }

    private static byte[] redPhoto() {
        // A 40×40 solid red bitmap saved as PNG gives photo bytes that isRed can recognise after
        // the app has decoded and shown them.
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /**
     * Anything that is not a BitmapDrawable, such as a placeholder or a missing background, counts
     * as not red.
     */
    private static boolean isRed(Drawable d) {
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Only the centre pixel is sampled, and the loose bounds let scaling or filtering pass; a
        // 40×40 image is read at (20, 20).
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60;
    }

    /** Builds MainActivity as the launcher does and taps the contacts tab. */
    private MainActivity openContactsTab() {
        TestHost.installAppStore();
        // setup() runs create, start, resume and makes the activity visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        MainActivity a = controller.get();
        a.findViewById(R.id.relative_title_contact).performClick();
        ContactLeftFragment left = left(a);
        // Polls for up to 5000 ms until loading has finished and the adapter exists; a timeout
        // fails the test here rather than in a later list read.
        assertTrue(TestHost.waitFor(() -> left.dataLoaded && left.adapter != null, 5000));
        // Clicking the contacts title must have switched the static view pager to page 3.
        assertEquals(3, MainActivity.viewPager.getCurrentItem());
        return a;
    }

    private static ContactLeftFragment left(MainActivity a) {
        return (ContactLeftFragment) a.getSupportFragmentManager().findFragmentById(R.id.contact_left);
    }

    private static View detail(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.contact_right).getView();
    }

    private static List<String> shownNames(MainActivity a) {
        ListView list = (ListView) a.findViewById(R.id.acbuwa_list);
        List<String> names = new ArrayList<>();
        // Items are read from the adapter rather than from child views, so rows scrolled off
        // screen still count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ContactInfo) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void tap(MainActivity a, String name) {
        ListView list = (ListView) a.findViewById(R.id.acbuwa_list);
        // An unlisted name gives -1, and building that row then fails the test.
        int row = shownNames(a).indexOf(name);
        // The row view comes from the adapter and is clicked with its position as both position
        // and id, as a real tap reports it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
    }

    private static void search(MainActivity a, String text) {
        ((TextView) a.findViewById(R.id.et_search)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    private static String detailName(MainActivity a) {
        return ((TextView) detail(a).findViewById(R.id.contacts_detail_tv_name)).getText().toString();
    }

    private static Dialog confirmDelete(MainActivity a) {
        // Presses the delete icon, expects a showing confirmation dialog, presses its OK button
        // and, after the looper idles, requires the dialog to be gone.
        detail(a).findViewById(R.id.contacts_iv_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.delete_bt_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    /** Touches the letter bar on a letter's band, as a finger does. */
    private static void touchLetter(MainActivity a, char letter) {
        View bar = a.findViewById(R.id.fast_scroller);
        // The bar is split into 27 equal bands, '#' first and then A to Z, and y aims at the
        // middle of the letter's band; for 'D' (index 4) on a 540 px bar, y = 540 × 4.5 / 27 = 90.
        float y = bar.getHeight() * (("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f) / 27);
        long t = SystemClock.uptimeMillis();
        // Both events use x = 5, inside the bar; the fast_position text must show the letter while
        // the finger is down, and only then is it lifted.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals(String.valueOf(letter), ((TextView) a.findViewById(R.id.fast_position)).getText().toString());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsContactsSortedUnderLettersAndTheLetterBarJumpsAndLoadsPhotos() {
        // The names start with digits, Latin letters and Chinese characters; each gets a distinct
        // number, 13800131000 to 13800131020.
        String[] names = {"Tom Li", "123客服", "安娜", "白雪", "陈明", "丁一", "范冰", "郭靖", "韩梅梅", "Jack Ma",
                "李雷", "马丽", "宁静", "彭于", "秦岭", "孙悟", "唐僧", "王芳", "谢霆", "杨过", "叶问"};
        for (int i = 0; i < names.length; i++) store(contact(names[i], "1380013" + (1000 + i)));
        // Stored after the other 21, this contact sorts under Z and is the only one with a photo.
        ContactInfo last = contact("张三", "13800139999");
        last.setPhoto(redPhoto());
        store(last);

        MainActivity a = openContactsTab();
        ContactLeftFragment left = left(a);
        ListView list = (ListView) a.findViewById(R.id.acbuwa_list);
        assertTrue(list.isShown());
        // prev starts empty, so the first row always counts as a new group and must show its
        // header.
        String prev = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String group = ((ContactInfo) list.getAdapter().getItem(i)).getGroup();
            // Groups must never decrease under String.compareTo, which puts "#" before the
            // letters.
            assertTrue(group + " after " + prev, prev.compareTo(group) <= 0);
            TextView header = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contacts_letter_division);
            // A row shows its letter header exactly when its group differs from the row above.
            assertEquals(!group.equals(prev), header.getVisibility() == View.VISIBLE);
            if (!group.equals(prev)) assertEquals(group, header.getText().toString());
            prev = group;
        }
        // A name that starts with a digit is grouped under "#".
        assertEquals("#", ((ContactInfo) list.getAdapter().getItem(shownNames(a).indexOf("123客服"))).getGroup());
        int z = shownNames(a).indexOf("张三");
        // At least 20 rows come before the photo contact, so it falls outside the rows whose
        // photos load when the list opens.
        assertTrue(z >= 20);
        assertEquals(null, left.contacts.get(z).getPhoto());  // only the first 20 rows get photos

        touchLetter(a, 'D');
        // Touching D scrolls the list so that the first D contact is the top visible row.
        assertEquals("丁一", shownNames(a).get(list.getFirstVisiblePosition()));
        touchLetter(a, 'Z');  // the last rows: the list scrolls to its end and loads their photos
        // The adapter must report the photo contact's row as the first row under Z.
        assertEquals(z, left.adapter.findPositionByLetter('Z'));
        // The child index is the adapter position minus the first visible position, because the
        // ListView only holds views for visible rows.
        View row = list.getChildAt(z - list.getFirstVisiblePosition());
        assertTrue(isRed(row.findViewById(R.id.contacts_iv_photo).getBackground()));
    }

    @Test
    public void searchByChineseDigitsAndPinyinFiltersTheListAndEmptyShowsAll() {
        // Two names share a pinyin prefix, one name is Latin and one starts with a digit, so each
        // kind of query has something to match.
        store(contact("欧阳锋", "02087654321"));
        store(contact("欧阳克", "13922223333"));
        store(contact("Mary Wang", "075588886666"));
        store(contact("8号技师", "13500001111"));

        MainActivity a = openContactsTab();
        int all = shownNames(a).size();

        // A Chinese substring matches on the name, and the detail pane moves to the first row of
        // the filtered list.
        search(a, "阳克");
        assertEquals(Arrays.asList("欧阳克"), shownNames(a));
        assertEquals("欧阳克", detailName(a));

        // A digit string matches anywhere inside a stored number; here it falls inside
        // 02087654321.
        search(a, "8765");
        assertEquals(Arrays.asList("欧阳锋"), shownNames(a));

        search(a, "8");  // digits: numbers holding 8, and names holding 8
        assertTrue(shownNames(a).containsAll(Arrays.asList("欧阳锋", "Mary Wang", "8号技师")));
        // This contact is left out because neither its name nor 13922223333 contains 8.
        assertFalse(shownNames(a).contains("欧阳克"));

        // Upper-case pinyin matches the stored source text, and both matches keep their list
        // order.
        search(a, "OUYANG");  // pinyin letters, as read back from contacts.db
        assertEquals(Arrays.asList("欧阳锋", "欧阳克"), shownNames(a));

        search(a, "wang");
        assertTrue(shownNames(a).contains("Mary Wang"));

        // An empty query restores the full list, including contacts already in the database before
        // the test.
        search(a, "");
        assertEquals(all, shownNames(a).size());
    }

    @Test
    public void aContactWithoutNameOrGroupListsUnderHashIsFoundByDigitsAndShows() {
        store(contact("白雪", "13600001111"));
        // The contact is built from an empty name and then has its name and group set to null, so
        // the list, search and detail code all meet null rather than empty text.
        ContactInfo nameless = contact("", "13900008888");
        nameless.setName(null);
        nameless.setGroup(null);
        store(nameless);
        store(contact("安娜", "13600002222"));
        store(contact("8号技师", "13500001111"));

        MainActivity a = openContactsTab();
        // The row with no name is listed first, ahead of the digit-led name under "#".
        assertEquals(Arrays.asList(null, "8号技师", "安娜", "白雪"), shownNames(a));
        // 13900008888 contains 8, so the row with no name matches by its number.
        search(a, "8");  // its number holds 8, and a name holds 8
        assertEquals(Arrays.asList(null, "8号技师"), shownNames(a));

        ContactInfo empty = contact("");
        empty.setName(null);
        ((ContactDetailFragment) a.getSupportFragmentManager().findFragmentById(R.id.contact_right)).showContact(empty);
        assertEquals("", detailName(a));
    }

    @Test
    public void tapShowsEveryFieldAndTheDialButtonDialsThroughTheBase() throws Exception {
        // The connected BaseStation stub records the frames the app sends, so the dial can be
        // checked later.
        BaseStation base = TestHost.connectedService();
        ContactInfo c = contact("周杰", "13712345678");
        // Type 3 is labelled 单位; the four-argument entry carries its own label, 客服, which the
        // detail pane shows in place of a type name.
        c.getPhoneNumbers().add(new PhoneEntry("02166778899", 3));
        c.getPhoneNumbers().add(new PhoneEntry("4008123123", 8, 1, "客服"));
        c.getLabeledValues().add(new LabeledValue("zhoujie@mail.cn", 1));
        c.getLabeledValues().add(new LabeledValue("jay@work.cn", 2));
        c.getCallLogs().add(new Address(1, "淮海路1号", "上海", "上海市", "200020"));
        c.getCallLogs().add(new Address(2, "科技园", "深圳", "广东", "518000"));
        c.setNotes("老同学");
        c.setNumber("Jay Zhou");     // English name
        c.setPinyin("小周");          // nickname
        c.setOrganization("杰威尔");
        c.setNickname("www.jay.cn"); // website
        c.setPhoto(redPhoto());
        store(c);
        // This contact's name sorts first, so it is row 0 and fills the detail pane before the
        // tap.
        store(contact("安然", "13100000000"));  // row 0, shown first

        MainActivity a = openContactsTab();
        assertEquals("安然", detailName(a));
        tap(a, "周杰");

        assertEquals("周杰", detailName(a));
        assertTrue(isRed(((ImageView) detail(a).findViewById(R.id.contacts_iv_photo)).getDrawable()));
        ViewGroup sections = (ViewGroup) detail(a).findViewById(R.id.add_view);
        List<String> lines = new ArrayList<>();
        View dial = null;
        // Each section adds its type heading and then the text of every item; the first item whose
        // dial control is visible, the first mobile number, is kept to press later.
        for (int i = 0; i < sections.getChildCount(); i++) {
            View section = sections.getChildAt(i);
            lines.add(((TextView) section.findViewById(R.id.type)).getText().toString());
            ViewGroup items = (ViewGroup) section.findViewById(R.id.add_item);
            for (int j = 0; j < items.getChildCount(); j++) {
                View item = items.getChildAt(j);
                lines.add(((TextView) item.findViewById(R.id.showMessage)).getText().toString());
                if (dial == null && item.findViewById(R.id.relative_dial).getVisibility() == View.VISIBLE) {
                    dial = item.findViewById(R.id.relative_dial);
                }
            }
        }
        // Addresses read province, city and street, then three spaces and the postcode label; the
        // sections follow a fixed order: phones, emails, addresses, notes, English name, nickname,
        // company, website.
        assertEquals(Arrays.asList("手机", "手机-13712345678", "单位-02166778899", "客服-4008123123",
                "电子邮件", "家用-zhoujie@mail.cn", "单位-jay@work.cn",
                "地址", "家庭-上海市 上海 淮海路1号   邮政编码-200020", "单位-广东 深圳 科技园   邮政编码-518000",
                "备注", "老同学", "英文名", "Jay Zhou", "昵称", "小周", "公司", "杰威尔", "网站", "www.jay.cn"), lines);

        // Frames already recorded are cleared, so the waits below only see frames from this dial.
        base.clearSent();
        dial.performClick();
        ShadowLooper.idleMainLooper();
        // The stub must receive OFFHOOK and then a DIALING frame ending in the chosen number
        // within 5 s each.
        assertNotNull(base.awaitFrame("OFFHOOK", 5000));
        String dialing = base.awaitFrame("DIALING", 5000);
        assertTrue(dialing, dialing.endsWith("13712345678"));
        // The started call screen's intent carries the number, the name and the stored row id.
        Intent next = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(HoldCall_activity.class.getName(), next.getComponent().getClassName());
        assertEquals("13712345678", next.getStringExtra("phone_number"));
        assertEquals("周杰", next.getStringExtra("name"));
        assertEquals(c.getId(), next.getIntExtra("contactId", -1));
    }

    @Test
    public void deleteAfterConfirmingRemovesTheContactFromListAndDatabaseAlsoAfterARestart() {
        // The data partition is given 100000 blocks with 50000 free and 50000 available, so the
        // app's free-space check lets the delete go ahead.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        store(contact("冯远", "13655556666"));
        ContactInfo gone = store(contact("冯近", "13677778888"));

        MainActivity a = openContactsTab();
        tap(a, "冯近");
        int before = shownNames(a).size();
        confirmDelete(a);
        assertEquals(before - 1, shownNames(a).size());
        assertFalse(shownNames(a).contains("冯近"));
        assertTrue(shownNames(a).contains("冯远"));
        // The deleted id must be gone from the database as well as from the list.
        for (ContactInfo c : EntryStore.getInstance(a).getAllEntries()) assertTrue(c.getId() != gone.getId());

        // A second activity reloads the list from the database, which shows that the delete has
        // persisted.
        MainActivity again = openContactsTab();
        assertFalse(shownNames(again).contains("冯近"));
        assertTrue(shownNames(again).contains("冯远"));
    }

    @Test
    public void deleteIsRefusedOnLowStorageAndDeletingTheOnlyFoundContactBringsBackTheWholeList() {
        store(contact("石头", "13511112222"));
        store(contact("石磊", "13533334444"));
        MainActivity a = openContactsTab();
        // The search narrows the list to the one contact that is deleted later.
        search(a, "石磊");

        confirmDelete(a);  // no free space on the data partition: nothing is deleted
        assertEquals("内存不足，不能操作联系人", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("石磊"), shownNames(a));
        // Both contacts are still in the database after the refused delete.
        assertEquals(2, countNamed(a, "石"));

        // Once space is registered, the same delete is allowed.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        TestHost.run(1100);  // the delete icon ignores a second tap within a second
        confirmDelete(a);  // the search ran empty: it is cleared and the whole list comes back
        assertEquals("", ((TextView) a.findViewById(R.id.et_search)).getText().toString());
        assertTrue(shownNames(a).contains("石头"));
        assertFalse(shownNames(a).contains("石磊"));
        // After the list is restored, the detail pane shows its first row.
        assertEquals(shownNames(a).get(0), detailName(a));
        assertEquals(1, countNamed(a, "石"));
    }

    private static int countNamed(MainActivity a, String part) {
        // Counts every stored contact whose name contains the given text, so the refused and the
        // accepted deletes can be told apart in the database.
        int n = 0;
        for (ContactInfo c : EntryStore.getInstance(a).getAllEntries()) if (c.getName().contains(part)) n++;
        return n;
    }
}
