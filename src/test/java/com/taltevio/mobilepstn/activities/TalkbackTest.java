/*
 * Tests talkback between handsets of one base: calling a listed handset from the dial pad, the
 * refusals the handset can answer with, and being called by a handset. Each test gets a connected
 * service from TestHost and drives the simulated base, which lists handsets, answers requests,
 * rings and hangs up, while the screens are built from the intents the service starts. Answers and
 * gain, mute and ready flags are read from static fields of BootService and the screens.
 */
package com.taltevio.mobilepstn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.taltevio.mobilepstn.TestHost;
import com.taltevio.mobilepstn.adapter.TalkbackHandsetAdapter;
import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.padmobilepstn.R;
import com.taltevio.stubs.BaseStation;

import java.io.IOException;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Talkback between handsets, against the base stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TalkbackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    /**
     * Holds whichever talkback screen a test opened last; tearDown destroys it before
     * MainActivity.
     */
    private ActivityController<? extends android.app.Activity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        TestHost.shutDown();
    }

    /** The dial pad with the base's handset list in; returns the pad. */
    private View padWithHandset(BaseStation base) {
        base.addHandset(7, "192.168.1.57", "Kitchen");
        // Waits for the service to hold the handset list before MainActivity is built, so the
        // pad's list has the Kitchen handset.
        assertTrue(TestHost.waitFor(() -> BootService.getOtherPhones() != null, 5000));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return main.get().getSupportFragmentManager().findFragmentById(R.id.dial_right).getView();
    }

    /** Taps the talkback button and picks the first handset of the list it shows. */
    private static void pickHandset(View pad) {
        pad.findViewById(R.id.iv_dial_talk_speak).performClick();
        ShadowLooper.idleMainLooper();
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        shadowOf((ListView) list.findViewById(R.id.tohandsets_lv)).performItemClick(0);
        // A visible progress bar on the picked row shows the request is pending.
        assertEquals(View.VISIBLE, TalkbackHandsetAdapter.progressBars.get(0).getVisibility());
    }

    private Intent awaitStarted(Class<?> screenClass) {
        // The service starts the screen from its own thread, so the test polls for up to 10 s.
        assertTrue(TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screenClass.getName(), started.getComponent().getClassName());
        return started;
    }

    /** A handset calls this one; opens the screen that rings for it. */
    private TalkbackCalled_activity calledBy(BaseStation base) {
        base.callFromHandset("192.168.1.58", "Garden");
        screen = Robolectric.buildActivity(TalkbackCalled_activity.class,
                awaitStarted(TalkbackCalled_activity.class)).setup();
        return (TalkbackCalled_activity) screen.get();
    }

    @Test
    public void callAHandsetRingsBackUntilItAnswersThenTimerVolumeMuteAndEnd() throws Exception {
        BaseStation base = TestHost.connectedService();
        pickHandset(padWithHandset(base));
        // Both the request and the call frame end with the picked handset's address.
        assertTrue(base.awaitFrame("REQTALK", 2000).endsWith("007192.168.1.57"));
        Intent talk = awaitStarted(HoldTalkback_activity.class);
        assertTrue(base.awaitFrame("INTERPH", 2000).endsWith("007192.168.1.57"));
        assertTrue(talk.getBooleanExtra("isdialing", false));

        screen = Robolectric.buildActivity(HoldTalkback_activity.class, talk).setup();
        HoldTalkback_activity h = (HoldTalkback_activity) screen.get();
        assertEquals("Kitchen", h.phoneNumberView.getText().toString());
        // The talk is not ready until the handset answers, although the screen is already open and
        // ringing back.
        assertFalse(BootService.talkReady);
        base.answerTalkback();
        assertTrue(TestHost.waitFor(() -> BootService.talkReady, 3000));
        assertTrue(TestHost.waitFor(() -> HoldTalkback_activity.durationView.getText().length() > 0, 2000));

        h.findViewById(R.id.hold_talkback_cutsound).performClick();
        // One step down from the starting 0.8 gain gives 0.6, the same 0.2 steps as in a PSTN
        // call.
        assertEquals(0.6f, BootService.gainOut, 0.001f);
        h.findViewById(R.id.hold_talkback_relative_mute).performClick();
        assertTrue(BootService.speakerMuted);
        h.findViewById(R.id.hold_talkback_relative_mute).performClick();
        assertFalse(BootService.speakerMuted);

        h.findViewById(R.id.hold_talkback_bt_endcall).performClick();
        // Ending the talk sends the TALKON_ frame, closes the screen and shows the call-ended
        // toast.
        assertNotNull(base.awaitFrame("TALKON_", 1000));
        assertTrue(h.isFinishing());
        assertEquals("通话结束!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void busyOfflineOrNoAnswerFromTheHandsetGiveTheirMessages() throws Exception {
        BaseStation base = TestHost.connectedService();
        base.clearHandsets();
        // With the list cleared, the talkback button only shows the no-handset-online toast and
        // opens no list.
        assertTrue(TestHost.waitFor(() -> BootService.getOtherPhones() == null, 5000));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        View pad = main.get().getSupportFragmentManager().findFragmentById(R.id.dial_right).getView();
        pad.findViewById(R.id.iv_dial_talk_speak).performClick();
        assertEquals("当前无在线子机", ShadowToast.getTextOfLatestToast());
        main.pause().stop().destroy();

        pad = padWithHandset(base);
        // Indexed by the handset's answer code: 3 gives the busy message and 2 and 0 the offline
        // message; index 1 is never used.
        String[] messages = {"所选择的子机不在线", null, "所选择的子机不在线", "线路忙"};
        for (int answer : new int[] {3, 2, 0}) {
            base.setHandsetAnswer(answer);
            // Cleared each round, so showedToast finds only this answer's message.
            ShadowToast.reset();
            pickHandset(pad);
            String message = messages[answer];
            assertTrue(message, TestHost.waitFor(() -> ShadowToast.showedToast(message), 4000));
            assertEquals(View.GONE, TalkbackHandsetAdapter.progressBars.get(0).getVisibility());
            assertNull(shadowOf(app).getNextStartedActivity());
            // Each list is dismissed, so the next pick checks a dialog that has just been shown.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void calledByAHandsetAnswerOpensTheTalkbackAndTheCallerEndingClosesIt() throws Exception {
        BaseStation base = TestHost.connectedService();
        TalkbackCalled_activity called = calledBy(base);
        assertEquals("Garden", called.numberText.getText().toString());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        called.findViewById(R.id.ib_mute).performClick();
        // Muting the ring sets the ring-muted flag; answering then stops the vibration.
        assertTrue(BootService.talkbackRingMuted);

        called.findViewById(R.id.ib_answer).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNotNull(base.awaitFrame("TALKOFF", 2000));
        assertTrue(called.isFinishing());
        Intent talk = awaitStarted(HoldTalkback_activity.class);
        // The answered side is opened with isdialing false; the default of true makes a missing
        // extra fail.
        assertFalse(talk.getBooleanExtra("isdialing", true));
        screen.pause().stop().destroy();

        screen = Robolectric.buildActivity(HoldTalkback_activity.class, talk).setup();
        HoldTalkback_activity h = (HoldTalkback_activity) screen.get();
        assertEquals("Garden", h.phoneNumberView.getText().toString());
        base.hangUp();
        // The caller hanging up makes the talk screen finish, within 3 s.
        assertTrue(TestHost.waitFor(h::isFinishing, 3000));
    }

    @Test
    public void aRingtoneThatCannotBeReadLeavesTheCalledScreenWorkingWithoutRinging() throws Exception {
        Uri tone = Uri.parse("content://media/internal/audio/media/8");
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, tone.toString());
        // Makes setting this ringtone as the data source throw IOException, so the called screen
        // cannot play it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, tone), new IOException("unreadable"));
        // The host's player refuses a call its state does not allow, as a device's does.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        BaseStation base = TestHost.connectedService();
        TalkbackCalled_activity called = calledBy(base);
        // With the ringtone unreadable, no player is kept, and hanging up still sends the TALKON_
        // frame.
        assertNull(called.mutePlayer);
        called.findViewById(R.id.ib_hangup).performClick();
        assertNotNull(base.awaitFrame("TALKON_", 2000));
    }

    @Test
    public void theCalledScreenHangsUpOrClosesWhenTheCallerGivesUp() throws Exception {
        BaseStation base = TestHost.connectedService();
        calledBy(base).findViewById(R.id.ib_hangup).performClick();
        assertNotNull(base.awaitFrame("TALKON_", 2000));
        assertTrue(screen.get().isFinishing());
        // First ending: the called side hangs up, sending TALKON_ and finishing at once.
        screen.pause().stop().destroy();

        // Cleared so the frames of the first call do not mix with those of the next ones.
        base.clearSent();
        calledBy(base);
        base.hangUp();
        // Second ending: the caller hangs up and the ringing screen closes within 3 s.
        assertTrue(TestHost.waitFor(screen.get()::isFinishing, 3000));
        screen.pause().stop().destroy();

        calledBy(base);
        base.stopTalkRinging();
        // Third ending: the ringing stops on the base's side, and the screen closes within 6 s.
        assertTrue(TestHost.waitFor(screen.get()::isFinishing, 6000));
    }
}
