/*
 * Robolectric tests for the dial page: the keypad fragment in dial_right and the call-history list
 * in dial_left. Each test builds MainActivity once through start() and drives it by clicking keys
 * or rows. It then checks the digits field, the tones that ShadowToneGenerator recorded, the
 * frames the BaseStation stub received and the intents the app started. Call records added through
 * addCall and the one contact id in myContact are remembered, so tearDown can remove them after
 * destroying the activity and shutting the host down.
 */
package com.taltevio.mobilepstn.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.taltevio.mobilepstn.TestHost;
import com.taltevio.mobilepstn.activities.AddContact_Activity;
import com.taltevio.mobilepstn.activities.HoldCall_activity;
import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.mobilepstn.activities.NewContact_activity;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.database.RecordStore;
import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.model.PhoneEntry;
import com.taltevio.padmobilepstn.R;
import com.taltevio.stubs.BaseStation;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

/** The dial pad page (page 0 of MainActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DialPadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Left null when a test has already destroyed the activity itself, so tearDown skips it.
     */
    private ActivityController<MainActivity> controller;
    private final ArrayList<CallRecord> myCalls = new ArrayList<>();
    /**
     * -1 means no contact was stored.
     */
    private int myContact = -1;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        TestHost.shutDown();
        // A dial that the test stops at the call screen's intent leaves the call marked as shown.
        HoldCall_activity.callInProgress = false;
        // Only records gathered by addCall are removed; the empty-log test's bulk delete of older
        // records is not undone.
        RecordStore.getInstance(app).deleteRecords(myCalls);
        if (myContact != -1) EntryStore.getInstance(app).deleteEntry(myContact);
    }

    private MainActivity start() {
        TestHost.installAppStore();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets work posted during startup finish before the test touches the panes.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private View pane(int container) {
        return controller.get().getSupportFragmentManager().findFragmentById(container).getView();
    }

    /** Presses the pad's keys for each character, as the user would. */
    private static void type(View pad, String keys) {
        // The ids are indexed by digit, so c - '0' picks the key; zero comes first and is an image
        // view id; only 0-9, '*' and '#' are handled.
        int[] ids = {R.id.iv_dial_zero, R.id.bt_dial_one, R.id.bt_dial_two, R.id.bt_dial_three, R.id.bt_dial_four,
                R.id.bt_dial_five, R.id.bt_dial_six, R.id.bt_dial_seven, R.id.bt_dial_eight, R.id.bt_dial_nine};
        for (char c : keys.toCharArray()) {
            pad.findViewById(c == '*' ? R.id.bt_dial_star : c == '#' ? R.id.bt_dial_pound : ids[c - '0']).performClick();
        }
        // The looper idles once, after all keys have been pressed.
        ShadowLooper.idleMainLooper();
    }

    private static String digits(View pad) {
        return ((EditText) pad.findViewById(R.id.digits)).getText().toString();
    }

    private CallRecord addCall(String name, byte[] photo, String number) {
        // The name, photo, number and current time are stored along with the fixed values 65 and
        // 2.
        RecordStore.getInstance(app).addRecord(name, null, photo, number,
                String.valueOf(System.currentTimeMillis()), 65, 2);
        // Every record with this number is collected, older ones included, so tearDown deletes
        // them all; the last match is returned.
        for (CallRecord r : RecordStore.getInstance(app).getAllRecords()) {
            if (r.getNumber().equals(number)) myCalls.add(r);
        }
        return myCalls.get(myCalls.size() - 1);
    }

    private static int rowOf(ListView list, String number) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (number.equals(((CallRecord) list.getAdapter().getItem(i)).getNumber())) return i;
        }
        // An AssertionError makes a missing row read as a test failure rather than an error.
        throw new AssertionError(number + " not listed");
    }

    private static int rowBackground(ListView list, int row) {
        // getCreatedFromResId gives the drawable resource the row background came from, which is
        // how the highlight is told apart.
        return shadowOf(list.getAdapter().getView(row, null, list).getBackground()).getCreatedFromResId();
    }

    private Intent awaitStarted() {
        // Polls for up to 5 s until some activity has been started, then takes that intent off the
        // queue.
        assertTrue(TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void keysGoInAtTheCaretWithTheirToneLongZeroGivesPlusDeleteRemovesOneOrAll() {
        ShadowToneGenerator.reset();
        start();
        View pad = pane(R.id.dial_right);
        // Six keys give six tones, and the fourth key, '*', must sound TONE_DTMF_S.
        type(pad, "861*#0");
        assertEquals("861*#0", digits(pad));
        assertEquals(6, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(ToneGenerator.TONE_DTMF_S, ShadowToneGenerator.getPlayedTones().get(3).type());

        EditText field = (EditText) pad.findViewById(R.id.digits);
        // The caret goes after "861", and a long press on zero must be consumed and insert '+'
        // there, with '5' following it.
        field.setSelection(3);
        assertTrue(pad.findViewById(R.id.iv_dial_zero).performLongClick());
        type(pad, "5");
        assertEquals("861+5*#0", digits(pad));
        // Delete removes the character before the caret, here the '5', which leaves the caret at
        // 4.
        pad.findViewById(R.id.deleteButton).performClick();
        assertEquals("861+*#0", digits(pad));
        assertEquals(4, field.getSelectionStart());

        // No key tone while the ringer is silent.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        type(pad, "7");
        // The total of 8 covers the first six keys and two more before the ringer was silenced;
        // the '7' adds none.
        assertEquals(8, ShadowToneGenerator.getPlayedTones().size());

        // A long press on delete clears the whole field, and the delete button turns INVISIBLE
        // once the field is empty.
        pad.findViewById(R.id.deleteButton).performLongClick();
        assertEquals("", digits(pad));
        assertEquals(View.INVISIBLE, pad.findViewById(R.id.deleteButton).getVisibility());
    }

    @Test
    public void dialWithAnEmptyNumberFillsTheLastDialledOneAndASecondPressDialsIt() throws Exception {
        BaseStation base = TestHost.connectedService();
        start();
        View pad = pane(R.id.dial_right);
        pad.findViewById(R.id.bt_dial).performClick();
        // With nothing typed and no number saved, dialling only shows this toast.
        assertEquals("拨叫号码不能为空，请输入！", ShadowToast.getTextOfLatestToast());

        // The last dialled number is kept in the RecentlyNumber preferences under recentlyNum;
        // commit() writes it before the next press reads it.
        app.getSharedPreferences("RecentlyNumber", Context.MODE_PRIVATE).edit()
                .putString("recentlyNum", "075588776655").commit();
        pad.findViewById(R.id.bt_dial).performClick();
        // The first press with an empty field only fills in the saved number: an OPTION_ frame
        // reaches the base, but no DIALING frame follows within 10 ms.
        assertEquals("075588776655", digits(pad));
        assertNotNull(base.awaitFrame("OPTION_", 2000));
        assertEquals(null, base.awaitFrame("DIALING", 10));

        // The second press dials: the call screen starts, the DIALING frame ends with the number
        // after a fixed prefix, and the field is cleared.
        pad.findViewById(R.id.bt_dial).performClick();
        Intent call = awaitStarted();
        assertEquals(HoldCall_activity.class.getName(), call.getComponent().getClassName());
        assertEquals("075588776655", call.getStringExtra("phone_number"));
        assertTrue(base.awaitFrame("DIALING", 1000).endsWith("012075588776655"));
        assertEquals("", digits(pad));
    }

    @Test
    public void aFrequentContactIsHighlightedByItsNumberAndTappingItDialsWithNameAndPhoto() throws Exception {
        // A small solid-colour PNG is stored as the call's photo so its bytes can be compared
        // exactly in the intent.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The record is added before start() so that the list loads with it.
        addCall("韩梅梅", png.toByteArray(), "02087654321");
        BaseStation base = TestHost.connectedService();
        start();
        ListView list = (ListView) pane(R.id.dial_left).findViewById(R.id.dial_common_lv_list);
        int row = rowOf(list, "02087654321");

        type(pane(R.id.dial_right), "02087654321");
        // Typing exactly the row's number highlights that row, and one extra digit removes the
        // highlight.
        assertEquals(R.drawable.list_item_clicked_bg, rowBackground(list, row));
        type(pane(R.id.dial_right), "9");
        assertEquals(R.drawable.list_item_bg, rowBackground(list, row));

        // Tapping the row copies its number into the pad; dialling then passes the record's name
        // and photo bytes and saves the number as the last dialled one.
        shadowOf(list).performItemClick(row);
        ShadowLooper.idleMainLooper();
        View pad = pane(R.id.dial_right);
        assertEquals("02087654321", digits(pad));
        pad.findViewById(R.id.bt_dial).performClick();
        Intent call = awaitStarted();
        assertEquals(HoldCall_activity.class.getName(), call.getComponent().getClassName());
        assertEquals("韩梅梅", call.getStringExtra("name"));
        assertArrayEquals(png.toByteArray(), call.getByteArrayExtra("photo"));
        assertNotNull(base.awaitFrame("DIALING", 1000));
        assertEquals("02087654321", app.getSharedPreferences("RecentlyNumber", Context.MODE_PRIVATE)
                .getString("recentlyNum", ""));
    }

    @Test
    public void anEmptyCallLogShowsItsTextAndTheListComesBackWithTheNextCall() {
        // Every record is deleted, not only this test's, so the empty-log text must show and the
        // list must be hidden.
        RecordStore.getInstance(app).deleteRecords(RecordStore.getInstance(app).getAllRecords());
        start();
        View left = pane(R.id.dial_left);
        assertEquals(View.VISIBLE, left.findViewById(R.id.dial_common_tv_null).getVisibility());
        assertEquals(View.GONE, left.findViewById(R.id.dial_common_lv_list).getVisibility());

        addCall("", null, "051266778899");
        // Pausing and resuming makes the page reload, so the new record brings the list back.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) left.findViewById(R.id.dial_common_lv_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, left.findViewById(R.id.dial_common_tv_null).getVisibility());
        shadowOf(list).performItemClick(rowOf(list, "051266778899"));
        ShadowLooper.idleMainLooper();
        assertEquals("051266778899", digits(pane(R.id.dial_right)));
    }

    @Test
    public void addOpensANewContactOrAddsTheNumberAndAStoredNumberShowsInsteadOfTheButton() {
        start();
        View pad = pane(R.id.dial_right);
        // With an empty field, add opens the new-contact screen.
        pad.findViewById(R.id.iv_dial_add).performClick();
        assertEquals(NewContact_activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        type(pad, "13800138000");
        pad.findViewById(R.id.iv_dial_add).performClick();
        // With digits typed, add instead opens AddContact_Activity with a contact whose first
        // phone holds the number with type 1.
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(AddContact_Activity.class.getName(), add.getComponent().getClassName());
        PhoneEntry phone = ((ContactInfo) add.getSerializableExtra("contact")).getPhoneNumbers().get(0);
        assertEquals("13800138000", phone.getNumber());
        assertEquals(1, phone.getType());

        ContactInfo stored = new ContactInfo();
        stored.setName("李娜");
        ArrayList<PhoneEntry> phones = new ArrayList<>();
        phones.add(new PhoneEntry("13900139000", 1));
        stored.setPhoneNumbers(phones);
        // Once a contact stores this number, typing it hides the add button and shows
        // dial_add_relative; deleting one digit breaks the match and brings the button back.
        myContact = EntryStore.getInstance(app).insertEntry(stored);
        pad.findViewById(R.id.deleteButton).performLongClick();
        type(pad, "13900139000");
        assertEquals(View.GONE, pad.findViewById(R.id.iv_dial_add).getVisibility());
        assertEquals(View.VISIBLE, pad.findViewById(R.id.dial_add_relative).getVisibility());
        pad.findViewById(R.id.deleteButton).performClick();
        assertEquals(View.VISIBLE, pad.findViewById(R.id.iv_dial_add).getVisibility());
        assertEquals(View.GONE, pad.findViewById(R.id.dial_add_relative).getVisibility());
    }

    @Test
    public void thePadBuiltAgainAfterItsViewWasDestroyedTakesKeysWithTheirTone() {
        ShadowToneGenerator.reset();
        start();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        Fragment pad = fm.findFragmentById(R.id.dial_right);
        // Detaching and then attaching the fragment destroys its view and builds it again, and the
        // rebuilt pad must still take keys and play exactly one tone.
        fm.beginTransaction().detach(pad).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(pad).commit();
        fm.executePendingTransactions();
        type(pane(R.id.dial_right), "5");
        assertEquals("5", digits(pane(R.id.dial_right)));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void refreshAndFocusMessagesStillQueuedWhenTheScreenCloses() {
        start();
        MyApplication my = (MyApplication) app;
        // The static muted flag is set while the messages run, and reset afterwards.
        MyApplication.muted = true;
        // Message 0 and message 2, the latter carrying a number, are queued on the application's
        // handler, and the activity is destroyed before the looper idles, so both are handled with
        // the screen gone; the test passes if nothing throws.
        my.networkHandler.sendEmptyMessage(0);
        my.networkHandler.sendMessage(my.networkHandler.obtainMessage(2, "13800138000"));
        controller.pause().stop().destroy();
        controller = null;
        ShadowLooper.idleMainLooper();
        MyApplication.muted = false;
    }

    @Test
    public void theServiceCodeStartsTheOutsideServiceApp() {
        start();
        // Typing this service code must start a fixed component in another package, with no dial
        // key pressed.
        type(pane(R.id.dial_right), "*#*#071126#*#*");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.seldevo.mmi", "com.seldevo.mmi.HomeActivity"), started.getComponent());
    }
}
