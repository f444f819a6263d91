/*
 * Checks the main screen's layout and tab behavior. start installs the host's app store, builds
 * the activity and drains the main looper; tearDown destroys it, removes any call record with the
 * test number and shuts the host down. One test covers what a fresh start shows and that
 * BootService is started. The other adds a call record after start and checks that switching pages
 * refreshes the list and shows or hides the menu button.
 */
package com.taltevio.mobilepstn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.taltevio.mobilepstn.TestHost;
import com.taltevio.mobilepstn.database.RecordStore;
import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.padmobilepstn.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    /**
     * Idling after setup runs work the activity posted to the main looper, so the panes and the
     * pager are in place before any check.
     */
    private MainActivity start() {
        TestHost.installAppStore();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        // Only records with the test's own number are removed, so other records are left intact.
        RecordStore store = RecordStore.getInstance(RuntimeEnvironment.getApplication());
        for (CallRecord r : store.getAllRecords()) {
            if ("13912345678".equals(r.getNumber())) store.deleteRecord(r);
        }
        TestHost.shutDown();
    }

    /**
     * The failure message names the container's resource entry, so a missing pane is identified.
     * Being added, having a view and being shown together mean the pane is visible on screen.
     */
    private static void assertPaneShown(MainActivity a, int container) {
        Fragment pane = a.getSupportFragmentManager().findFragmentById(container);
        assertNotNull("pane in " + a.getResources().getResourceEntryName(container), pane);
        assertTrue(pane.isAdded() && pane.getView() != null && pane.getView().isShown());
    }

    @Test
    public void startShowsFullScreenFourTabsWithTheirPanesAndStartsTheService() {
        MainActivity a = start();
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        for (int id : new int[] {R.id.relative_title_dialing, R.id.relative_title_callLog,
                R.id.relative_title_memo, R.id.relative_title_contact}) {
            assertTrue(a.findViewById(id).isShown());
        }
        assertEquals(4, MainActivity.viewPager.getAdapter().getCount());
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        for (int id : new int[] {R.id.dial_left, R.id.dial_right, R.id.calllog_left, R.id.calllog_right,
                R.id.memo_left, R.id.memo_right, R.id.contact_left, R.id.contact_right}) {
            assertPaneShown(a, id);
        }
        boolean bootServiceStarted = false;
        // Drains every queued service start; |= keeps the flag set once any of them names
        // BootService.
        for (Intent i; (i = shadowOf(a.getApplication()).getNextStartedService()) != null; ) {
            bootServiceStarted |= i.getComponent() != null
                    && BootService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(bootServiceStarted);
    }

    @Test
    public void tappingATabTurnsThePageMovesTheLineAndRefreshesIt() {
        MainActivity a = start();
        // The record is added after start, so the call log pane shows it only if switching to that
        // page reloads the list.
        RecordStore.getInstance(a).addRecord("李雷", "lilei", null, "13912345678",
                String.valueOf(System.currentTimeMillis()), 42, 2);

        a.findViewById(R.id.relative_title_callLog).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        // The menu button is hidden on the call log page and shown on page 3. It is hidden again
        // after setCurrentItem(0) with no tab click, so it follows the page rather than the tab.
        assertEquals(View.INVISIBLE, a.menuButton.getVisibility());
        // A tab click starts an animation on bottomLine.
        assertNotNull(a.bottomLine.getAnimation());
        ListView calls = (ListView) a.findViewById(R.id.calllog_left).findViewById(R.id.calllog_lv_list);
        assertEquals(1, calls.getAdapter().getCount());

        a.findViewById(R.id.relative_title_contact).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, MainActivity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, a.menuButton.getVisibility());

        MainActivity.viewPager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, a.menuButton.getVisibility());
    }
}
