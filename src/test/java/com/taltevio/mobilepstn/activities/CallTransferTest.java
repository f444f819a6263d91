/*
 * Robolectric tests of handing a call to another handset. The first test dials through
 * MainActivity against the BaseStation and opens the HoldCall_activity that MainActivity starts.
 * It then drives the handset panel through the base's three answers (offline, no answer, yes) and
 * checks the REQ_SWI and SWTOSON frames, the toasts, the row's progress bar and the call log. The
 * second test uses TransferHandsetAdapter alone to check that its static progressBars list follows
 * row views as they are rebound. tearDown destroys both activities and then runs
 * OutgoingCallTest.callsAsFound.
 */
package com.taltevio.mobilepstn.activities;

import static com.taltevio.mobilepstn.activities.OutgoingCallTest.app;
import static com.taltevio.mobilepstn.activities.OutgoingCallTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.taltevio.mobilepstn.TestHost;
import com.taltevio.mobilepstn.adapter.TransferHandsetAdapter;
import com.taltevio.mobilepstn.model.HandsetEntry;
import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.padmobilepstn.R;
import com.taltevio.stubs.BaseStation;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** In a call, pick an online handset and hand the call over to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CallTransferTest {

    /**
     * These are fields so that tearDown can destroy whatever a failing test left running; hold is
     * destroyed before main.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<HoldCall_activity> hold;

    @After
    public void tearDown() {
        if (hold != null) hold.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        OutgoingCallTest.callsAsFound();
    }

    /** Opens the handset panel and taps its first row. */
    private static void pickFirstHandset(HoldCall_activity h) {
        h.findViewById(R.id.hold_call_relative_to_handsets).performClick();
        ListView list = (ListView) h.findViewById(R.id.hold_call_right_to_handsets_lv);
        // populateItems lays out the rows, so getChildAt(0) exists and the adapter has bound row 0
        // and recorded its progress bar.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The bar shows as soon as the row is tapped, before the base answers.
        assertEquals(View.VISIBLE, TransferHandsetAdapter.progressBars.get(0).getVisibility());
    }

    @Test
    public void pickingAHandsetAsksTheBaseAndOnYesSwitchesTheCall() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        BaseStation base = TestHost.startBase();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.startRequestedServices();
        // The app must be registered with the base before it dials.
        assertTrue(TestHost.waitFor(() -> BootService.registerStatus == 1 && BootService.controlLinkState == 1, 10000));
        ((EditText) main.get().findViewById(R.id.digits)).setText("02087650021");
        main.get().findViewById(R.id.bt_dial).performClick();
        ShadowLooper.idleMainLooper();
        // MainActivity is paused and stopped as if it were behind the call screen, and the call
        // screen is built from the intent MainActivity started.
        main.pause().stop();
        hold = Robolectric.buildActivity(HoldCall_activity.class, shadowOf(app()).getNextStartedActivity()).setup();
        HoldCall_activity h = hold.get();
        // With no handset online, getOtherPhones is null and the panel is refused with a toast.
        assertTrue(TestHost.waitFor(() -> BootService.getOtherPhones() == null, 5000));
        h.findViewById(R.id.hold_call_relative_to_handsets).performClick();
        assertEquals("当前无在线子机", ShadowToast.getTextOfLatestToast());
        // The app learns of handset 7 only through the base, hence the wait for getOtherPhones.
        base.addHandset(7, "192.168.1.27", "客厅");
        assertTrue(TestHost.waitFor(() -> BootService.getOtherPhones() != null, 5000));

        base.setHandsetAnswer(2);  // offline
        pickFirstHandset(h);
        // The switch request ends with the handset id as three digits, 007, followed by its
        // address.
        assertTrue(base.awaitFrame("REQ_SWI", 1000).endsWith("007192.168.1.27"));
        assertTrue(TestHost.waitFor(() -> "所选择的子机不在线".equals(ShadowToast.getTextOfLatestToast()), 2000));
        // An offline answer hides the bar again.
        assertEquals(View.GONE, TransferHandsetAdapter.progressBars.get(0).getVisibility());
        ShadowToast.reset();
        // With no answer the app gives up by itself within 4 s, shows the same toast, and keeps
        // the call screen open.
        base.setHandsetAnswer(0);  // no answer
        pickFirstHandset(h);
        assertTrue(TestHost.waitFor(() -> "所选择的子机不在线".equals(ShadowToast.getTextOfLatestToast()), 4000));
        assertFalse(h.isFinishing());

        base.setHandsetAnswer(1);
        // Dropping the frames sent so far makes the wait below match only the SWTOSON sent for
        // this pick.
        base.clearSent();
        pickFirstHandset(h);
        assertTrue(base.awaitFrame("SWTOSON", 3000).endsWith("SWTOSON015007192.168.1.27"));
        assertTrue(TestHost.waitFor(h::isFinishing, 2000));
        // After a yes the call screen finishes, the call is logged under the dialled number with
        // type 2, and no call is left in progress.
        assertEquals(2, logged("02087650021").getCallType());
        assertFalse(HoldCall_activity.callInProgress);
    }

    /**
     * A handset row bound before the rows above it (a list shown scrolled) keeps its own index; a
     * row view recycled to another position while the list scrolls leaves the old one, and its
     * progress stays behind.
     */
    @Test
    public void aHandsetRowBoundFirstOrRecycledKeepsItsProgressBarOnlyAtItsPosition() {
        ArrayList<HandsetEntry> handsets = new ArrayList<>();
        handsets.add(new HandsetEntry("2", "2", "子机2"));
        handsets.add(new HandsetEntry("3", "3", "子机3"));
        TransferHandsetAdapter adapter = new TransferHandsetAdapter(app(), handsets);
        // Binding position 1 first, with no view to reuse, inflates a row and records its bar at
        // index 1.
        View second = adapter.getView(1, null, null);
        View bar = second.findViewById(R.id.tv_handset_progressBar);
        assertSame(bar, TransferHandsetAdapter.progressBars.get(1));
        bar.setVisibility(View.VISIBLE);
        // Rebinding that same view to position 0 moves the bar to index 0, clears index 1 and
        // hides the bar, so a bar shown for one handset does not appear on another.
        adapter.getView(0, second, null);
        assertSame(bar, TransferHandsetAdapter.progressBars.get(0));
        assertNull(TransferHandsetAdapter.progressBars.get(1));
        assertEquals(View.GONE, bar.getVisibility());
    }
}
