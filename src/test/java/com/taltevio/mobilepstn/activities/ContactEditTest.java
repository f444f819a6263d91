/*
 * Robolectric tests of the contact editors as reached from the app's screens: creating, editing
 * and merging contacts, adding a dialled number to a contact, taking or picking a photo, and
 * refusing a contact with no number. Each test opens MainActivity on the dial pad or the contacts
 * tab, follows the activities it starts with started(), fills the fields and saves. It then checks
 * both EntryStore and what the contacts list and detail panel show. store() puts contacts in
 * directly, filling group and pinyin source as the editors do. tearDown destroys the activities
 * newest first, deletes every contact a test stored or saved by name, and calls TestHost.shutDown.
 */
package com.taltevio.mobilepstn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltevio.mobilepstn.TestHost;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.model.PhoneEntry;
import com.taltevio.mobilepstn.utils.InitialLetterHelper;
import com.taltevio.mobilepstn.utils.PinyinConverter;
import com.taltevio.padmobilepstn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * All tests share the application's single EntryStore, so every contact a test leaves must be
 * findable by tearDown, by id or by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ContactEditTest {

    /** Names of the contacts the tests save through the editors. */
    private static final List<String> SAVED = List.of("测试张", "测试照片", "测试空号");

    /**
     * Every controller in the order it was built, so tearDown closes activities started from
     * another before the one that started them.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Ids of contacts put in with store(), for tearDown.
     */
    private final List<Integer> stored = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() {
        // The host has room to spare: the editors refuse to save with less than 50 MB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
    }

    @After
    public void tearDown() {
        // A controller the test has already destroyed is skipped.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<?> c = controllers.get(i);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        EntryStore store = EntryStore.getInstance(RuntimeEnvironment.getApplication());
        for (ContactInfo c : store.getAllEntries()) {
            // Contacts saved through an editor have no id known in advance, so they are matched by
            // name.
            if (stored.contains(c.getId()) || SAVED.contains(c.getName())) store.deleteEntry(c.getId());
        }
        TestHost.shutDown();
    }

    /** MainActivity as the launcher starts it, on the dial pad. */
    private MainActivity dialPad() {
        // The app-store binding is registered before MainActivity is built, so its bindService
        // finds the service.
        TestHost.installAppStore();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(c);
        main = c.get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private MainActivity contactsTab() {
        dialPad().findViewById(R.id.relative_title_contact).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Builds the activity the app asked the host to start, as the host would. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T started(Activity from, Class<T> cls) {
        // Intents for other activities are consumed while searching, so a later call cannot find
        // them; assertNotNull fails if the queue runs out first.
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from.getApplication()).getNextStartedActivity();
        }
        assertNotNull(cls.getSimpleName() + " started", intent);
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private static void type(View row, int id, String text) {
        ((EditText) row.findViewById(id)).setText(text);
    }

    private static View lastRow(ViewGroup container) {
        return container.getChildAt(container.getChildCount() - 1);
    }

    /** The message the editors post to the contacts list comes 300 ms after save. */
    private static void afterSave() {
        // idleFor moves the paused main looper's clock 400 ms, past the 300 ms delay, and runs
        // what has come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private String detail() {
        StringBuilder sb = new StringBuilder();
        // The detail is every TextView under contact_right in view-tree order, each followed by
        // '|', so tests can match pieces such as "测试张|".
        collect(main.findViewById(R.id.contact_right), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    @Test
    public void newContactFromTheContactsTabIsSavedWithInitialAndPinyinAndShown() {
        MainActivity a = contactsTab();
        // rl_add_contacts is looked up under contact_left; the same id is also used on
        // AddContact_Activity's screen.
        a.findViewById(R.id.contact_left).findViewById(R.id.rl_add_contacts).performClick();
        NewContact_activity e = ready(started(a, NewContact_activity.class));

        ((EditText) e.findViewById(R.id.chinese)).setText("测试张");
        type(lastRow(e.phoneContainer), R.id.inputNumber, "13811112222");
        e.findViewById(R.id.addPhone).performClick();
        View second = lastRow(e.phoneContainer);
        type(second, R.id.inputNumber, "01062223333");
        Spinner spinner = (Spinner) second.findViewById(R.id.spinner_phone);
        // Position 7 of the phone-type spinner opens a dialog for a custom label; the idle lets
        // the selection callback run and show it.
        spinner.setSelection(7);
        ShadowLooper.idleMainLooper();
        AlertDialog custom = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.message_et)).setText("书房");
        custom.findViewById(R.id.bt_ok).performClick();
        type(lastRow(e.mailContainer), R.id.inputMail, "zhang@example.cn");
        e.findViewById(R.id.addAddress).performClick();
        View addr = lastRow(e.addressContainer);
        type(addr, R.id.inputStreet, "长安街1号");
        type(addr, R.id.inputCity, "北京");
        type(addr, R.id.inputPost, "100000");
        ((EditText) e.findViewById(R.id.inputNote)).setText("老同学");
        e.findViewById(R.id.addField).performClick();
        AlertDialog fields = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing company adds the inputCompany field to the editor.
        fields.findViewById(R.id.tv_company).performClick();
        ((EditText) e.findViewById(R.id.inputCompany)).setText("长城公司");
        e.findViewById(R.id.add_contact_save).performClick();
        // Save finishes the editor at once, but the list and detail change only after afterSave.
        assertTrue(e.isFinishing());
        afterSave();

        ContactInfo saved = null;
        for (ContactInfo c : EntryStore.getInstance(a).getAllEntries()) {
            if ("测试张".equals(c.getName())) saved = c;
        }
        assertNotNull(saved);
        stored.add(saved.getId());
        // The group is the initial of the name's pinyin and the source is the whole pinyin without
        // spaces: 测试张 gives C and ceshizhang.
        assertEquals("C", saved.getGroup());
        assertEquals("ceshizhang", saved.getSource());
        ListView list = (ListView) a.findViewById(R.id.acbuwa_list);
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed |= ((ContactInfo) list.getAdapter().getItem(i)).getId() == saved.getId();
        }
        assertTrue(listed);
        String shown = detail();
        // Phone rows show the label and the number joined by '-': the first row keeps the default
        // 住宅, and the second has the custom 书房.
        assertTrue(shown, shown.contains("测试张|") && shown.contains("住宅-13811112222") && shown.contains("书房-01062223333")
                && shown.contains("zhang@example.cn") && shown.contains("长安街1号") && shown.contains("老同学")
                && shown.contains("长城公司"));
    }

    /**
     * Puts a contact straight into EntryStore without an editor, every number with type 2, and
     * records the id for tearDown.
     */
    private int store(String name, String... numbers) {
        ContactInfo c = new ContactInfo();
        c.setName(name);
        c.setGroup(new InitialLetterHelper().getInitial(name));
        c.setSource(new PinyinConverter().toPinyin(name));
        ArrayList<PhoneEntry> phones = new ArrayList<>();
        for (String n : numbers) {
            PhoneEntry p = new PhoneEntry();
            p.setType(2);
            p.setNumber(n);
            phones.add(p);
        }
        c.setPhoneNumbers(phones);
        int id = EntryStore.getInstance(RuntimeEnvironment.getApplication()).insertEntry(c);
        stored.add(id);
        return id;
    }

    private static void pick(ListView list, int id) {
        // The list fills asynchronously, so the wait polls until the contact appears; the click
        // then uses its position as both position and id.
        assertTrue(TestHost.waitFor(() -> position(list, id) >= 0, 5000));
        int pos = position(list, id);
        list.performItemClick(null, pos, pos);
        ShadowLooper.idleMainLooper();
    }

    private static int position(ListView list, int id) {
        // Returns -1 both when the list has no adapter yet and when the id is not in it.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (((ContactInfo) list.getAdapter().getItem(i)).getId() == id) return i;
        }
        return -1;
    }

    private static List<String> numbers(int id) {
        List<String> out = new ArrayList<>();
        // A deleted contact gives null here, and so an empty list.
        ContactInfo c = EntryStore.getInstance(RuntimeEnvironment.getApplication()).getEntry(id);
        if (c != null && c.getPhoneNumbers() != null) {
            for (PhoneEntry p : c.getPhoneNumbers()) out.add(p.getNumber());
        }
        return out;
    }

    /** The editors make their pinyin helpers on a thread of their own. */
    private static NewContact_activity ready(NewContact_activity e) {
        // Save is pressed only after the editor's thread has set both helpers.
        assertTrue(TestHost.waitFor(() -> e.pinyinConverter != null && e.initialLetterHelper != null, 5000));
        return e;
    }

    private static ModifyActivity ready(ModifyActivity m) {
        assertTrue(TestHost.waitFor(() -> m.pinyinConverter != null && m.initialLetterHelper != null, 5000));
        return m;
    }

    /**
     * Opens the contacts tab, selects the contact so its detail shows, then edits through the
     * detail's edit button.
     */
    private ModifyActivity editFromDetail(int id) {
        MainActivity a = contactsTab();
        pick((ListView) a.findViewById(R.id.acbuwa_list), id);
        a.findViewById(R.id.contacts_edit_contacts).performClick();
        return ready(started(a, ModifyActivity.class));
    }

    /** Merge from the editor: picks the contact and returns the editor MergeActivity opens on it. */
    private ModifyActivity mergeFrom(ModifyActivity editor, int id) {
        // MergeActivity starts from the editor; picking a contact there opens a ModifyActivity on
        // the picked contact, which carries the merge.
        editor.findViewById(R.id.add_contact_merge).performClick();
        MergeActivity merge = started(editor, MergeActivity.class);
        pick(merge.listView, id);
        return ready(started(merge, ModifyActivity.class));
    }

    @Test
    public void editFromTheDetailChangesWhatTheDetailShows() {
        int id = store("测试李", "13900001111");
        ModifyActivity m = editFromDetail(id);
        assertEquals("测试李", m.chineseNameInput.getText().toString());
        m.chineseNameInput.setText("王测试");
        type(m.phoneContainer.getChildAt(0), R.id.inputNumber, "13900002222");
        m.findViewById(R.id.add_contact_save).performClick();
        assertTrue(m.isFinishing());
        afterSave();
        String shown = detail();
        assertTrue(shown, shown.startsWith("王测试|") && shown.contains("13900002222") && !shown.contains("13900001111"));
        assertEquals("W", EntryStore.getInstance(m).getEntry(id).getGroup());
    }

    @Test
    public void mergeMadeTwiceInARowLeavesOneContactWithAllNumbersAndDeletesTheOthers() {
        int first = store("测试甲", "13700001111");
        int second = store("测试乙", "13700002222");
        int last = store("测试己", "13700003333");
        // Merging into second and then into last chains the merge: the save keeps last with all
        // three numbers and deletes first and second.
        ModifyActivity edit = mergeFrom(editFromDetail(first), second);
        // After one merge the editor shows the picked contact's name, not that of the contact the
        // edit began on.
        assertEquals("测试乙", edit.chineseNameInput.getText().toString());
        mergeFrom(edit, last).findViewById(R.id.add_contact_save).performClick();
        afterSave();
        assertTrue(numbers(last).containsAll(List.of("13700001111", "13700002222", "13700003333")));
        assertTrue(numbers(first).isEmpty() && numbers(second).isEmpty());
        ListView list = (ListView) main.findViewById(R.id.acbuwa_list);
        assertEquals(-1, position(list, first));
        assertEquals(-1, position(list, second));
    }

    @Test
    public void addToContactFromTheDialPadAddsTheNumberToThePickedContact() {
        int id = store("测试丙", "13600001111");
        dialPad();
        ((EditText) main.findViewById(R.id.digits)).setText("02087654321");
        main.findViewById(R.id.iv_dial_add).performClick();
        AddContact_Activity add = started(main, AddContact_Activity.class);
        // Picking a contact opens the editor on it with the dialled number added as a new row;
        // saving keeps the old number first.
        pick(add.contactListView, id);
        ModifyActivity edit = ready(started(add, ModifyActivity.class));
        edit.findViewById(R.id.add_contact_save).performClick();
        afterSave();
        assertEquals(List.of("13600001111", "02087654321"), numbers(id));
    }

    @Test
    public void aDigitSearchListsEveryContactOfASharedNameWhenOnlyOneMatchesByNumber() {
        // Both contacts share a name containing 1. 13600001111 contains 1 but 02088888888 does
        // not, so byName can only be listed by its name.
        int byNumber = store("门卫1号", "13600001111");
        int byName = store("门卫1号", "02088888888");
        dialPad();
        ((EditText) main.findViewById(R.id.digits)).setText("02087654321");
        main.findViewById(R.id.iv_dial_add).performClick();
        AddContact_Activity add = started(main, AddContact_Activity.class);
        // Waits for the first list to load, so the search below runs on loaded contacts.
        assertTrue(TestHost.waitFor(() -> position(add.contactListView, byName) >= 0, 5000));
        ((EditText) add.findViewById(R.id.dial_add_et_search)).setText("1");
        assertTrue(position(add.contactListView, byNumber) >= 0);
        assertTrue(position(add.contactListView, byName) >= 0);
    }

    /** What the editor asked another app for (the camera or the gallery). */
    private static Intent forResult(Activity editor) {
        // Entries with a negative request code are skipped. When none is left, the failure message
        // is the latest toast, which gives the reason the editor started nothing.
        ShadowActivity.IntentForResult r = shadowOf(editor).getNextStartedActivityForResult();
        while (r != null && r.requestCode < 0) r = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull(ShadowToast.getTextOfLatestToast(), r);
        return r.intent;
    }

    private static void photoMenu(Activity editor, int item) {
        editor.findViewById(R.id.headPhoto).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    /** The host's media store, as far as the camera and the gallery need it: file n is item n. */
    private static final class MediaStoreHost extends ContentProvider {
        final List<File> files = new ArrayList<>();

        Uri add(File file) {
            files.add(file);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
        }

        File file(Uri uri) {
            return files.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the uri, one row with that file's path in the DATA column.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {file(uri).getPath()});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void writePicture(File file, int color) throws IOException {
        // A 400x300 picture in one colour, saved as JPEG for the editor to load.
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void assertRound(ImageView view) {
        // Round means the corner pixel is fully transparent and the centre pixel fully opaque.
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(b.getPixel(0, 0)));
        assertEquals(255, Color.alpha(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
    }

    @Test
    public void photoTakenDeletedAndPickedIsShownRoundAndStored() throws IOException {
        dialPad();
        main.findViewById(R.id.iv_dial_add).performClick();
        NewContact_activity e = ready(started(main, NewContact_activity.class));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreHost media = new MediaStoreHost();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // attachInfo gives the provider its context and authority before it is registered with
        // Robolectric's content resolver.
        media.attachInfo(e, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        // Item 0 starts the camera, which is asked to write to EXTRA_OUTPUT; the test writes the
        // picture there itself before returning RESULT_OK.
        photoMenu(e, 0);
        Intent camera = forResult(e);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writePicture(media.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), Color.RED);
        shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);
        assertRound(e.photoView);

        // With a photo set, item 0 removes it: the default drawable returns and photoBytes is
        // cleared.
        photoMenu(e, 0);
        assertEquals(R.drawable.contacts_big_photo, shadowOf(e.photoView.getDrawable()).getCreatedFromResId());
        assertNull(e.photoBytes);

        photoMenu(e, 1);
        Intent gallery = forResult(e);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/blue.jpg");
        writePicture(picture, Color.BLUE);
        // The gallery returns a content Uri, which the provider resolves to the file's path.
        shadowOf(e).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(media.add(picture)));
        assertRound(e.photoView);

        ((EditText) e.findViewById(R.id.chinese)).setText("测试照片");
        type(lastRow(e.phoneContainer), R.id.inputNumber, "13500005555");
        e.findViewById(R.id.add_contact_save).performClick();
        afterSave();
        int id = -1;
        for (ContactInfo ci : EntryStore.getInstance(main).getAllEntries()) {
            if ("测试照片".equals(ci.getName())) id = ci.getId();
        }
        Bitmap stored = BitmapFactory.decodeByteArray(EntryStore.getInstance(main).getEntryData(id), 0,
                EntryStore.getInstance(main).getEntryData(id).length);
        // A 400x300 picture takes the factor 165/400, so the stored width is 165 and the longer
        // side fits the 165 px box.
        assertEquals(165, Math.max(stored.getWidth(), stored.getHeight()));
        // Pixel (80, 60) lies within the scaled picture and must be the picked blue, not the
        // camera's red.
        assertTrue(Color.blue(stored.getPixel(80, 60)) > 200 && Color.red(stored.getPixel(80, 60)) < 60);
        // The detail panel shows the saved photo round as well.
        assertRound((ImageView) main.findViewById(R.id.contact_right).findViewById(R.id.contacts_iv_photo));
    }

    @Test
    public void newContactWithoutANumberIsRefusedWithTheCodesMessage() {
        dialPad();
        ((EditText) main.findViewById(R.id.digits)).setText("02011112222");
        main.findViewById(R.id.iv_dial_add).performClick();
        AddContact_Activity add = started(main, AddContact_Activity.class);
        add.findViewById(R.id.rl_add_contacts).performClick();
        NewContact_activity e = ready(started(add, NewContact_activity.class));
        // A new contact opened through AddContact_Activity from the dial pad starts with the
        // dialled digits as its first number.
        EditText number = (EditText) lastRow(e.phoneContainer).findViewById(R.id.inputNumber);
        assertEquals("02011112222", number.getText().toString());

        ((EditText) e.findViewById(R.id.chinese)).setText("测试空号");
        number.setText("");
        e.findViewById(R.id.add_contact_save).performClick();
        // With an empty number the editor shows its message, stays open, and stores nothing.
        assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        for (ContactInfo ci : EntryStore.getInstance(e).getAllEntries()) assertFalse("测试空号".equals(ci.getName()));
    }

    @Test
    public void aMergeGivenUpDeletesNothingWhenANewContactIsMergedLater() {
        int first = store("测试子", "13200001111");
        int second = store("测试丑", "13200002222");
        int third = store("测试寅", "13200003333");
        ModifyActivity edit = mergeFrom(editFromDetail(first), second);
        // This second merge is cancelled in MergeActivity, so the pending merge must not carry
        // into the later editor.
        edit.findViewById(R.id.add_contact_merge).performClick();
        started(edit, MergeActivity.class).findViewById(R.id.merge_tv_cancel).performClick();
        main.findViewById(R.id.contact_left).findViewById(R.id.rl_add_contacts).performClick();
        NewContact_activity e = ready(started(main, NewContact_activity.class));
        type(lastRow(e.phoneContainer), R.id.inputNumber, "13200004444");
        e.findViewById(R.id.add_contact_merge).performClick();
        MergeActivity merge = started(e, MergeActivity.class);
        pick(merge.listView, third);
        ready(started(merge, ModifyActivity.class)).findViewById(R.id.add_contact_save).performClick();
        afterSave();
        // first keeps its number: the later save deletes only the contacts of its own merge.
        assertEquals(List.of("13200001111"), numbers(first));
        assertTrue(numbers(third).contains("13200004444"));
    }

    @Test
    public void anEditLeftWithoutSavingDeletesNothingOnTheNextSave() {
        int left = store("测试丁", "13300001111");
        int edited = store("测试戊", "13300002222");
        ModifyActivity m = editFromDetail(left);
        // Back leaves the edit unsaved. The first MainActivity is then destroyed so that
        // editFromDetail opens a new one.
        m.onBackPressed();
        controllers.get(0).pause().stop().destroy();
        ModifyActivity next = editFromDetail(edited);
        next.findViewById(R.id.add_contact_save).performClick();
        afterSave();
        // The contact left unsaved keeps its number and its row in the list after the next save.
        assertEquals(List.of("13300001111"), numbers(left));
        assertTrue(position((ListView) main.findViewById(R.id.acbuwa_list), left) >= 0);
    }
}
