/*
 * Drives an outgoing PSTN call end to end under Robolectric against a simulated base station: the
 * dial pad sends frames to the base, the in-call screen opens from the intent the dial started,
 * its controls act, and hang-up leads to the end-call screen. Each test starts the base with
 * TestHost, builds MainActivity, waits for its service to register, dials, and then builds each
 * next screen by hand from the intent the previous one started. Call state lives in static fields
 * of BootService and HoldCall_activity, and the record and segment stores persist between tests.
 * The teardown destroys every screen and resets that state so the next test starts clean.
 */
package com.taltevio.mobilepstn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltevio.mobilepstn.TestHost;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.database.RecordStore;
import com.taltevio.mobilepstn.database.SegmentStore;
import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.model.MediaRecord;
import com.taltevio.mobilepstn.model.PhoneEntry;
import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.ui.BitmapView;
import com.taltevio.mobilepstn.utils.InitialLetterHelper;
import com.taltevio.mobilepstn.utils.PinyinConverter;
import com.taltevio.padmobilepstn.R;
import com.taltevio.stubs.BaseStation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** A call dialled from the dial pad, the in-call screen, hang-up and the end-call screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class OutgoingCallTest {

    /**
     * Controllers of the screens a test builds; tearDown destroys whichever are still non-null, so
     * a test that destroys one itself sets it to null.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<HoldCall_activity> hold;
    private ActivityController<EndCall_activity> end;
    /**
     * Id of the contact a test stored, or -1 when none; tearDown deletes it.
     */
    private int contact = -1;

    /** The host's storage: a mounted card and free space on both. */
    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks with 50000 free and available, so the recorder and note saving
        // find room on internal and external storage.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    @After
    public void tearDown() {
        // Screens are destroyed in the reverse order they were opened, before the contact is
        // deleted and the host is shut down.
        if (end != null) end.pause().stop().destroy();
        if (hold != null) hold.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        if (contact != -1) EntryStore.getInstance(app()).deleteEntry(contact);
        callsAsFound();
    }

    /** Ends what a call test leaves: the host's part, its calls and memos, the call statics. */
    static void callsAsFound() {
        TestHost.shutDown();
        forgetCalls();
        // The timer keeps running after the screens are gone, so it is cancelled here rather than
        // left to tick into the next test.
        if (BootService.callNotifyTimer != null) BootService.callNotifyTimer.cancel();  // notification ticks
        HoldCall_activity.callInProgress = false;
        HoldCall_activity.returnToMain = false;
        HoldCall_activity.recordLength = 0;
        IncomingCall_activity.shouldReturnToMain = false;
        BootService.resetAllState();
        BootService.resetPhoneInfo();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A 40x40 solid PNG, which gives a stored contact a photo the screens can show as a
     * BitmapDrawable.
     */
    static byte[] photo() {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Stores a contact as the contact editor does; the caller deletes it again. */
    static int storeContact(String name, String number) {
        ContactInfo c = new ContactInfo();
        c.setName(name);
        // The name is stored with its pinyin and its initial letter, which the contact lists group
        // and sort by.
        c.setSource(new PinyinConverter().toPinyin(name));
        c.setGroup(new InitialLetterHelper().getInitial(name));
        c.setPhoto(photo());
        PhoneEntry p = new PhoneEntry();
        p.setType(1);
        p.setNumber(number);
        ArrayList<PhoneEntry> phones = new ArrayList<>();
        phones.add(p);
        c.setPhoneNumbers(phones);
        return EntryStore.getInstance(app()).insertEntry(c);
    }

    /** Removes the calls and memos these tests made (the stores outlive a test). */
    static void forgetCalls() {
        // String.matches needs the whole number to match, so this is a prefix test covering every
        // number these tests dial, e.g. 02087650003 and 13912345678.
        String mine = "(0208765|0201234|1391234).*";
        ArrayList<CallRecord> calls = new ArrayList<>();
        for (CallRecord r : RecordStore.getInstance(app()).getAllRecords()) {
            if (r.getNumber().matches(mine)) calls.add(r);
        }
        RecordStore.getInstance(app()).deleteRecords(calls);
        ArrayList<MediaRecord> memos = new ArrayList<>();
        for (MediaRecord r : SegmentStore.getInstance(app()).getAllSegments()) {
            // A memo's path holds the call's number, as memos() relies on, so the same prefix test
            // selects the memos.
            if (r.getPath().matches(mine)) memos.add(r);
        }
        SegmentStore.getInstance(app()).deleteSegments(memos);
    }

    /**
     * First record whose number equals the given one exactly, or null when none has been logged
     * yet.
     */
    static CallRecord logged(String number) {
        for (CallRecord r : RecordStore.getInstance(app()).getAllRecords()) {
            if (number.equals(r.getNumber())) return r;
        }
        return null;
    }

    static List<String> memos(String number) {
        SegmentStore store = SegmentStore.getInstance(app());
        List<String> paths = new ArrayList<>();
        for (MediaRecord r : store.getAllSegments()) {
            // Collects the file paths of every memo segment filed under the number, reading up to
            // 50 segment names per record.
            if (number.equals(r.getPath())) paths.addAll(store.getSegmentNames(r, 0, 50));
        }
        return paths;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** MainActivity with its service registered at the base stand-in. */
    private MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.startRequestedServices();
        // Waits up to 10 s for both the registration status and the control link to reach 1, which
        // only happens once the base has answered.
        assertTrue(TestHost.waitFor(() -> BootService.registerStatus == 1 && BootService.controlLinkState == 1, 10000));
        return main.get();
    }

    /** Types the number on page 0 and presses dial. */
    private void dial(String number) {
        MainActivity a = main.get();
        ((EditText) a.findViewById(R.id.digits)).setText(number);
        a.findViewById(R.id.bt_dial).performClick();
        // Runs the work the click posted on the main looper, so the frames are sent and the
        // in-call screen is started before the method returns.
        ShadowLooper.idleMainLooper();
    }

    /** The in-call screen the dial started, as the host builds it; MainActivity goes to the back. */
    private HoldCall_activity inCall() {
        Intent started = shadowOf(app()).getNextStartedActivity();
        // Fails here if the dial was refused or opened another screen.
        assertEquals(HoldCall_activity.class.getName(), started.getComponent().getClassName());
        // MainActivity is paused and stopped as it would be when the new screen covers it.
        main.pause().stop();
        // Building the screen from the started intent hands it the same extras the dial put in.
        hold = Robolectric.buildActivity(HoldCall_activity.class, started).setup();
        return hold.get();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; both times
        // are now.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Writes one stroke on the note pad and waits for it to become a glyph. */
    static void writeGlyph(HoldCall_activity h) {
        float before = h.memoView.posX;
        View pad = h.findViewById(R.id.bitmapView);
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 140, 160);
        touch(pad, MotionEvent.ACTION_UP, 150, 190);
        // The stroke only counts once the pad moves its write position on, which may happen after
        // the touch events return, so this polls for up to 3 s.
        assertTrue(TestHost.waitFor(() -> h.memoView.posX != before, 3000));
    }

    @Test
    public void dialFromThePadSendsOffHookAndTheDigitsAndShowsTheCaller() throws Exception {
        BaseStation base = TestHost.startBase();
        contact = storeContact("王芳", "13912345678");
        // An earlier copy of the place database that stopped halfway is copied again.
        byte[] half = new byte[1024];
        try (InputStream in = app().getResources().openRawResource(R.raw.address)) {
            // Reads the first 1024 bytes of the packaged database; if the stream yields fewer, the
            // rest of the buffer stays zero.
            in.read(half);
        }
        // Leaves a truncated address.db where the app keeps its copy; the locale check below only
        // passes if startup replaces it with the full database.
        Files.write(new File(app().getFilesDir(), "address.db").toPath(), half);
        startMain();
        dial("13912345678");

        List<String> sent = base.sent();
        // Both indexes are compared, so the test fails if OFFHOOK is missing or if the DIALING
        // frame is missing (index -1) or sent before it.
        int offHook = sent.indexOf("HEADSR010OFFHOOK000");
        assertTrue(offHook >= 0);
        assertTrue(sent.indexOf("HEADSR021DIALING01113912345678") > offHook);
        HoldCall_activity h = inCall();
        assertEquals("王芳", text(h, R.id.hold_call_tv_name));
        assertEquals("13912345678", text(h, R.id.hold_call_tv_phonenum));
        assertEquals("上海 中国移动", text(h, R.id.hold_call_tv_locale));
        assertTrue(((ImageView) h.findViewById(R.id.hold_call_iv_photo)).getDrawable() instanceof BitmapDrawable);
        assertTrue(TestHost.waitFor(() -> HoldCall_activity.recordLength >= 2, 4000));
        // The timer shows whole seconds as 00:ss, e.g. a recordLength of 3 gives 00:03; the format
        // covers only calls under a minute.
        assertEquals(String.format("00:%02d", HoldCall_activity.recordLength), text(h, R.id.hold_call_tv_duration));
    }

    @Test
    public void dialIsRefusedWithoutTheBaseOnABusyLineAndWithoutALine() throws Exception {
        TestHost.installAppStore();
        main = Robolectric.buildActivity(MainActivity.class).setup();  // no base: nothing registers
        TestHost.startRequestedServices();
        MainActivity a = main.get();
        ((EditText) a.findViewById(R.id.digits)).setText("02012345678");
        a.findViewById(R.id.bt_dial).performClick();
        ShadowLooper.idleMainLooper();
        // With no base running, the dial is refused with the not-connected toast and nothing else
        // happens.
        assertEquals("未连接base，无法建立通话，请检查网络!", ShadowToast.getTextOfLatestToast());
        main.pause().stop().destroy();
        // The base is then started from a fresh host so the next two refusals happen with a
        // registered service.
        TestHost.shutDown();

        BaseStation base = TestHost.startBase();
        startMain();
        // With the base giving line answer 4, the dial shows the busy-line toast; answer 5 below
        // gives the no-line toast.
        base.setLineAnswer(4);
        dial("02012345678");
        assertEquals("线路忙，请稍后再拨!", ShadowToast.getTextOfLatestToast());
        // the contact and call-log details dial through the same handler
        base.setLineAnswer(5);
        ((MyApplication) app()).messageHandler.obtainMessage(1002, "02012345678").sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals("未插电话线", ShadowToast.getTextOfLatestToast());
        // None of the refused dials opened a screen, left the connect status at anything but 0, or
        // sent a DIALING frame.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(0, BootService.phoneConnectStatus);
        assertFalse(base.sent().toString().contains("DIALING"));
    }

    @Test
    public void inCallVolumeMuteKeysRecordNoteAndNotificationAct() throws Exception {
        BaseStation base = TestHost.startBase();
        startMain();
        dial("02087650001");
        HoldCall_activity h = inCall();

        h.findViewById(R.id.hold_call_addsound).performClick();
        // The gain moves in steps of 0.2: one press up from the starting 0.8 gives 1.0, and two
        // presses down give 0.6.
        assertEquals(1.0f, BootService.gainOut, 0.001f);
        h.findViewById(R.id.hold_call_cutsound).performClick();
        h.findViewById(R.id.hold_call_cutsound).performClick();
        assertEquals(0.6f, BootService.gainOut, 0.001f);
        SeekBar seek = (SeekBar) h.findViewById(R.id.hold_call_sound_seekBar);
        // The seek bar shows the gain in those steps, 0.6 / 0.2 = 3; moving it to 1 sets the gain
        // to 0.2.
        assertEquals(3, seek.getProgress());
        seek.setProgress(1);
        // setProgress alone does not notify as a user drag does, so the listener is called
        // directly with fromUser true.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1, true);  // a drag
        assertEquals(0.2f, BootService.gainOut, 0.001f);
        h.findViewById(R.id.hold_call_relative_mute).performClick();
        assertTrue(BootService.micMuted);
        h.findViewById(R.id.hold_call_relative_mute).performClick();
        assertFalse(BootService.micMuted);

        h.findViewById(R.id.hold_call_relative_keyboard).performClick();
        h.findViewById(R.id.bt_dial_five).performClick();
        h.findViewById(R.id.bt_dial_pound).performClick();
        // awaitFrame returns once the first DTMF frame is seen; the extra 200 ms lets the second
        // one through before both are checked.
        assertNotNull(base.awaitFrame("DTMFSND", 2000));
        TestHost.run(200);
        assertTrue(base.sent().contains("HEADS1011DTMFSND0015"));
        assertTrue(base.sent().contains("HEADS1011DTMFSND001#"));

        h.findViewById(R.id.hold_call_relative_record).performClick();
        // Recording starts asynchronously, so the test waits for the state to reach 1 and then
        // records 500 ms of audio before the second click stops and saves it.
        assertTrue(TestHost.waitFor(() -> BootService.recordFileState == 1, 3000));
        TestHost.run(500);
        h.findViewById(R.id.hold_call_relative_record).performClick();
        assertEquals("录音保存成功！", ShadowToast.getTextOfLatestToast());
        File wav = new File(BootService.recordFilePath);
        // The file must be longer than 58 bytes so that byte 58, the first sample checked below,
        // exists.
        assertTrue(TestHost.waitFor(() -> wav.length() > 58, 3000));
        byte[] riff = new byte[59];
        try (FileInputStream in = new FileInputStream(wav)) {
            in.read(riff);
        }
        assertEquals("RIFF", new String(riff, 0, 4, "US-ASCII"));
        // The header says u-law (format 7), and the data is u-law: the host's silent mic gives 0xFF.
        assertEquals(7, riff[20]);
        assertEquals((byte) 0xFF, riff[58]);

        h.findViewById(R.id.hold_call_relative_memo).performClick();
        writeGlyph(h);
        writeGlyph(h);
        h.findViewById(R.id.hold_call_memo_cancel_bt).performClick();  // undo the last glyph
        // After two glyphs and one undo the position is one cell past the start, so the first
        // glyph went at 73 - 71 = 2.
        assertEquals(73f, h.memoView.posX, 0f);  // back one 71 px cell, where the next glyph goes
        h.findViewById(R.id.hold_call_memo_save_bt).performClick();
        assertEquals("便签保存成功！", ShadowToast.getTextOfLatestToast());
        // The saved note is a file, and both it and the recording are filed as memos under the
        // call's number.
        assertTrue(new File(HoldCall_activity.picturePath).length() > 0);
        List<String> memos = memos("02087650001");
        assertTrue(memos.contains(wav.getPath()));
        assertTrue(memos.contains(HoldCall_activity.picturePath));

        // Back opens the launcher; the hidden call shows the ongoing-call notification.
        h.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        hold.pause().stop();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification appears only once the in-call screen is stopped, and it may be posted
        // late, so the test polls for id 2.
        assertTrue(TestHost.waitFor(() -> shadowOf(nm).getNotification(2) != null, 3000));
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals("02087650001", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().matches("当前通话\\(00:\\d\\d\\)"));
        // The main screen, opened while the call is up, flashes NullContentActivity instead.
        main.restart();
        Intent flash = shadowOf(app()).getNextStartedActivity();
        assertEquals(NullContentActivity.class.getName(), flash.getComponent().getClassName());
        // NullContentActivity finishes within its own setup, so the user sees only a flash before
        // the in-call screen.
        assertTrue(Robolectric.buildActivity(NullContentActivity.class, flash).setup().get().isFinishing());
        main.stop();
        hold.restart().resume();
        // Bringing the in-call screen back removes the ongoing-call notification.
        assertNull(shadowOf(nm).getNotification(2));
        h.findViewById(R.id.hold_call_bt_endcall).performClick();
        // Hang-up restores the 0.6 gain, even though the seek bar left it at 0.2.
        assertEquals(0.6f, BootService.gainOut, 0.001f);
    }

    /** The note pad made in code; saving after its bitmaps are released and made again. */
    @Test
    public void aNotePadMadeInCodeSavesAGlyphAfterItsBitmapsAreMadeAgain() {
        // Built directly from a context, not from a layout; posX 2 puts the glyph in the first
        // cell.
        BitmapView pad = new BitmapView(app());
        pad.posX = 2;
        pad.saveSignatureSegment(150, 100, 190, 100);
        pad.releaseBitmaps();
        pad.initBitmaps();
        // The second save runs on bitmaps made again by initBitmaps; the returned bitmap must not
        // be one of the released ones.
        Bitmap written = pad.saveSignatureSegment(150, 100, 190, 100);
        assertFalse(written.isRecycled());
    }

    @Test
    public void hangUpLogsTheCallSavesTheNoteAndTheEndScreenReturnsToTheCallLog() throws Exception {
        BaseStation base = TestHost.startBase();
        startMain();
        dial("02087650002");
        HoldCall_activity h = inCall();
        h.findViewById(R.id.hold_call_relative_memo).performClick();
        // The stroke is left unsaved so that the memo count below shows hang-up saving it.
        writeGlyph(h);  // not saved by hand: hang-up saves it
        assertTrue(TestHost.waitFor(() -> HoldCall_activity.recordLength >= 2, 4000));

        h.findViewById(R.id.hold_call_bt_endcall).performClick();
        assertNotNull(base.awaitFrame("ONHOOK_", 2000));
        CallRecord call = logged("02087650002");
        // A dialled call is logged with type 2; the duration is 2 or 3 s because hang-up came only
        // after the timer had reached 2.
        assertEquals(2, call.getCallType());
        assertTrue(call.getDuration() >= 2 && call.getDuration() <= 3);
        assertEquals(1, memos("02087650002").size());
        assertTrue(h.isFinishing());
        // The end-call screen is started after the in-call screen finishes, possibly later, so the
        // test polls before taking its intent.
        assertTrue(TestHost.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 2000));
        Intent shown = shadowOf(app()).getNextStartedActivity();
        hold.pause().stop().destroy();
        hold = null;

        end = Robolectric.buildActivity(EndCall_activity.class, shown).setup();
        EndCall_activity e = end.get();
        assertEquals(String.format("00:%02d", call.getDuration()), text(e, R.id.end_call_tv_duration));
        // The number is not a stored contact, so the name shows the unknown text, saving is
        // offered and finding is hidden.
        assertEquals("未知", text(e, R.id.end_call_tv_name));
        assertEquals("02087650002", text(e, R.id.end_call_tv_phonenum));
        assertEquals("广东 广州", text(e, R.id.end_call_tv_locale));
        assertEquals(View.VISIBLE, e.findViewById(R.id.end_call_save_contacts).getVisibility());
        assertEquals(View.GONE, e.findViewById(R.id.end_call_find_contacts).getVisibility());

        // The timer's ticks touch the screen on the UI thread only: none while it is busy.
        Thread.sleep(3500);
        assertNull(shadowOf(app()).peekNextStartedActivity());
        // Redial stays clickable while the end screen waits to close.
        assertTrue(e.findViewById(R.id.end_call_dialing).isClickable());
        // Once the UI thread is free, the screen closes itself within 4 s more and returns to
        // MainActivity.
        assertTrue(TestHost.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 4000));
        Intent back = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(e.isFinishing());
        end.pause().stop().destroy();
        end = null;
        main.newIntent(back).restart().resume();
        // The return intent opens the call-log page, page 1 of the pager.
        assertEquals(1, MainActivity.viewPager.getCurrentItem());

        TestHost.run(1100);  // the end screen's guard against repeated taps
        // The same end-call intent is reused to open a second end screen, this time to test the
        // save button.
        end = Robolectric.buildActivity(EndCall_activity.class, shown).setup();
        end.get().findViewById(R.id.end_call_save_contacts).performClick();
        Intent save = shadowOf(app()).getNextStartedActivity();
        assertEquals(AddContact_Activity.class.getName(), save.getComponent().getClassName());
        // The new-contact screen receives a ContactInfo whose first phone is the number just
        // called.
        ContactInfo offered = (ContactInfo) save.getSerializableExtra("contact");
        assertEquals("02087650002", offered.getPhoneNumbers().get(0).getNumber());
    }

    @Test
    public void aRingDuringTheCallEndsAndLogsIt() throws Exception {
        BaseStation base = TestHost.startBase();
        startMain();
        dial("02087650003");
        HoldCall_activity h = inCall();
        // Waits for the call to be timed for at least a second, so the ring interrupts a running
        // call.
        assertTrue(TestHost.waitFor(() -> HoldCall_activity.recordLength >= 1, 3000));
        base.ring("02087650004");  // INCOMIN: the only end signal the in-call screen gets
        assertTrue(TestHost.waitFor(() -> logged("02087650003") != null, 4000));
        assertTrue(h.isFinishing());
        assertEquals(2, logged("02087650003").getCallType());
        assertFalse(HoldCall_activity.callInProgress);
        // The ring leaves the service at connect status 16; the incoming screen it started is
        // discarded before the new caller is refused and the base hangs up.
        assertTrue(TestHost.waitFor(() -> BootService.phoneConnectStatus == 16, 3000));
        shadowOf(app()).clearNextStartedActivities();
        IncomingCall_activity.hangUpCall();  // the new caller is refused
        base.hangUp();
    }

    @Test
    public void theEndScreenRedialsAndViewsTheStoredContact() throws Exception {
        BaseStation base = TestHost.startBase();
        // The number is stored as a contact, so the end screen offers to find it and shows its
        // photo instead of offering to save.
        contact = storeContact("李雷", "02087650005");
        startMain();
        dial("02087650005");
        inCall().findViewById(R.id.hold_call_bt_endcall).performClick();
        assertTrue(TestHost.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 2000));
        Intent shown = shadowOf(app()).getNextStartedActivity();
        hold.pause().stop().destroy();
        end = Robolectric.buildActivity(EndCall_activity.class, shown).setup();
        assertEquals(View.VISIBLE, end.get().findViewById(R.id.end_call_find_contacts).getVisibility());
        assertTrue(((ImageView) end.get().findViewById(R.id.end_call_iv_photo)).getDrawable() instanceof BitmapDrawable);
        // Earlier frames are cleared, so the DIALING frame awaited below is the redial's and not
        // the first dial's.
        base.clearSent();
        end.get().findViewById(R.id.end_call_dialing).performClick();
        assertEquals("HEADSR021DIALING01102087650005", base.awaitFrame("DIALING", 2000));
        assertTrue(TestHost.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 2000));
        end.pause().stop().destroy();
        end = null;

        HoldCall_activity h = inCall();
        assertEquals("李雷", text(h, R.id.hold_call_tv_name));
        // Lets the in-call screen's guard against repeated taps pass, so the hang-up click is not
        // ignored.
        TestHost.run(1100);
        h.findViewById(R.id.hold_call_bt_endcall).performClick();
        assertTrue(TestHost.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 2000));
        shown = shadowOf(app()).getNextStartedActivity();
        hold.pause().stop().destroy();
        hold = null;
        end = Robolectric.buildActivity(EndCall_activity.class, shown).setup();
        TestHost.run(1100);
        end.get().findViewById(R.id.end_call_find_contacts).performClick();
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), view.getComponent().getClassName());
        end.pause().stop().destroy();
        end = null;
        main.newIntent(view).restart().resume();
        // Viewing the contact returns to MainActivity on the contacts page, page 3.
        assertEquals(3, MainActivity.viewPager.getCurrentItem());
    }
}
