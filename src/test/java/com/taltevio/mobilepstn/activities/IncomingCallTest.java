/*
 * Drives the incoming-call screen in Robolectric against a stubbed base station. Each test gets a
 * connected service, makes the base ring a number, and builds the activity from the intent the
 * service starts. From there a test answers into the in-call screen, fails an answer, refuses, or
 * lets the ringing stop. It then checks the frames sent to the base, the call log entry, and what
 * the screen released. Controllers and a stored contact live in fields so tearDown can destroy and
 * delete whatever a test left behind, and helpers are shared with OutgoingCallTest.
 */
package com.taltevio.mobilepstn.activities;

import static com.taltevio.mobilepstn.activities.OutgoingCallTest.app;
import static com.taltevio.mobilepstn.activities.OutgoingCallTest.logged;
import static com.taltevio.mobilepstn.activities.OutgoingCallTest.storeContact;
import static com.taltevio.mobilepstn.activities.OutgoingCallTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.ImageView;

import com.taltevio.mobilepstn.TestHost;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.padmobilepstn.R;
import com.taltevio.stubs.BaseStation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The base rings; answer, refuse, or let it ring out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class IncomingCallTest {

    private ActivityController<IncomingCall_activity> ring;
    private ActivityController<HoldCall_activity> hold;
    private ActivityController<MainActivity> main;
    /**
     * Stays -1 unless a test stores a contact, so tearDown deletes an entry only when one was
     * made.
     */
    private int contact = -1;

    /** The host's part: a default ringtone the player can play, and free storage. */
    @Before
    public void host() {
        // Registering this URI as the ringtone and giving the shadow player media info for it lets
        // the screen prepare and play the tone; the 30000 ms duration outlasts every wait in these
        // tests.
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        Settings.System.putString(app().getContentResolver(), Settings.System.RINGTONE, tone.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), tone), new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Registers block counts for the data directory so StatFs queries on it see free space.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
    }

    @After
    public void tearDown() {
        // Hold first, then ring, then main; a test that destroys a controller itself sets it to
        // null so it is never destroyed twice.
        if (hold != null) hold.pause().stop().destroy();
        if (ring != null) ring.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        if (contact != -1) EntryStore.getInstance(app()).deleteEntry(contact);
        OutgoingCallTest.callsAsFound();
    }

    /** The base rings: the service opens the incoming screen, which the host then builds. */
    private IncomingCall_activity ringFrom(BaseStation base, String number) {
        base.ring(number);
        // The service starts the screen on its own schedule, so this polls for up to 5000 ms. Peek
        // leaves the intent queued and the next line takes it, so later getNextStartedActivity
        // calls see only what the screen itself starts.
        assertTrue(TestHost.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(IncomingCall_activity.class.getName(), started.getComponent().getClassName());
        // Building from the service's own intent gives the screen exactly what a real launch
        // would.
        ring = Robolectric.buildActivity(IncomingCall_activity.class, started).setup();
        return ring.get();
    }

    @Test
    public void answerGoesToTheInCallScreenAndTheCallIsLoggedIncoming() throws Exception {
        BaseStation base = TestHost.connectedService();
        contact = storeContact("王芳", "13912340001");
        IncomingCall_activity a = ringFrom(base, "13912340001");
        assertEquals("王芳", text(a, R.id.imcoming_call_tv_name));
        assertEquals("13912340001", text(a, R.id.imcoming_call_tv_number));
        assertEquals("上海 中国移动", text(a, R.id.imcoming_call_tv_address));
        assertTrue(((ImageView) a.findViewById(R.id.incoming_call_iv_photo)).getDrawable() instanceof BitmapDrawable);
        // Ringing means both the tone player and the vibrator are running.
        assertTrue(a.currentPlayer.isPlaying());
        assertTrue(shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        TestHost.run(2500);  // RINGON keeps it ringing
        assertFalse(a.isFinishing());

        // Muting silences the tone but leaves the screen open; idling the looper lets the player
        // stop before the check.
        a.findViewById(R.id.imcoming_call_ib_mute).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(a.currentPlayer.isPlaying());
        // Drops frames already sent, so awaitFrame matches only the OFFHOOK caused by answering.
        base.clearSent();
        a.findViewById(R.id.imcoming_call_ib_answer).performClick();
        assertNotNull(base.awaitFrame("OFFHOOK", 1000));
        assertTrue(a.isFinishing());
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(HoldCall_activity.class.getName(), started.getComponent().getClassName());
        // Destroyed and nulled here so tearDown skips it; hold is built from the intent the answer
        // started.
        ring.pause().stop().destroy();
        ring = null;
        hold = Robolectric.buildActivity(HoldCall_activity.class, started).setup();
        assertEquals("王芳", text(hold.get(), R.id.hold_call_tv_name));
        // Waits for the hold screen's counter to reach 1, which is what makes the logged duration
        // at least 1 after hanging up.
        assertTrue(TestHost.waitFor(() -> HoldCall_activity.recordLength >= 1, 3000));
        hold.get().findViewById(R.id.hold_call_bt_endcall).performClick();
        assertNotNull(base.awaitFrame("ONHOOK_", 1000));
        CallRecord call = logged("13912340001");
        assertEquals(1, call.getCallType());
        assertEquals("王芳", call.getName());
        assertTrue(call.getDuration() >= 1);
    }

    @Test
    public void aRecreatedScreenOrAFailedAnswerLetsGoOfTheWakeLockKeyguardAndCaller() throws Exception {
        BaseStation base = TestHost.connectedService();
        // With the keyguard locked, the screen holds the static keyguardLock, which is captured
        // below before the screen goes away.
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        PowerManager.WakeLock first = ringFrom(base, "02087650013").brightWakeLock;
        // Recreating destroys the first instance, and its bright wake lock must already be
        // released; the new instance keeps the number and takes its own lock.
        ring.recreate();
        assertFalse(first.isHeld());
        IncomingCall_activity a = ring.get();
        assertEquals("02087650013", text(a, R.id.imcoming_call_tv_number));
        PowerManager.WakeLock second = a.brightWakeLock;
        KeyguardManager.KeyguardLock keyguard = IncomingCall_activity.keyguardLock;

        // The base now refuses audio, so answering fails, shows the toast and finishes the screen.
        base.refuseAudio();
        a.findViewById(R.id.imcoming_call_ib_answer).performClick();
        assertEquals("创建流设备失败,无法进行通话,请检查网络!", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        ring.pause().stop().destroy();
        ring = null;
        // After destroy, the second wake lock is released, the keyguard is re-enabled,
        // callScreenActive is false and the service's incoming number is cleared.
        assertFalse(second.isHeld());
        assertTrue(shadowOf(keyguard).isEnabled());
        assertFalse(IncomingCall_activity.callScreenActive);
        assertEquals("", BootService.incomingCallNumber);
    }

    @Test
    public void refuseSendsOnHookLogsItAndReturnsToTheCallLog() throws Exception {
        // This test starts the whole app: the main screen, the base and the requested services. It
        // then waits up to 10000 ms for registerStatus and controlLinkState to both read 1.
        TestHost.installAppStore();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.startBase();
        TestHost.startRequestedServices();
        assertTrue(TestHost.waitFor(() -> BootService.registerStatus == 1 && BootService.controlLinkState == 1, 10000));
        // Paused and stopped so the main screen is in the background when the call comes in.
        main.pause().stop();
        IncomingCall_activity a = ringFrom(TestHost.base, "02087650011");
        assertEquals("未知", text(a, R.id.imcoming_call_tv_name));
        assertEquals("广东 广州", text(a, R.id.imcoming_call_tv_address));

        a.findViewById(R.id.imcoming_call_ib_hangup).performClick();
        assertNotNull(TestHost.base.awaitFrame("ONHOOK_", 1000));
        // A refused call is logged with type 3, the same type the unanswered call below gets.
        assertEquals(3, logged("02087650011").getCallType());
        assertTrue(a.isFinishing());
        assertFalse(shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        Intent back = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        ring.pause().stop().destroy();
        ring = null;
        // Delivers the back intent to the stopped main screen and brings it forward; page 1 is the
        // call log tab.
        main.newIntent(back).restart().resume();
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
    }

    @Test
    public void ringingThatStopsUnansweredLogsAMissedCallAndCloses() throws Exception {
        BaseStation base = TestHost.connectedService();
        IncomingCall_activity a = ringFrom(base, "02087650012");
        TestHost.run(1000);
        base.stopRinging();
        // Nothing is clicked: the screen must close by itself within 4000 ms once the base stops
        // ringing.
        assertTrue(TestHost.waitFor(a::isFinishing, 4000));
        CallRecord call = logged("02087650012");
        assertEquals(3, call.getCallType());
        assertEquals(0, call.getDuration());
        // With a zero timeout no OFFHOOK frame may be found, and the connection status stays 0.
        assertNull(base.awaitFrame("OFFHOOK", 0));
        assertEquals(0, BootService.phoneConnectStatus);
    }
}
