/*
 * Checks that MainActivity asks the app store's service about the app at startup and offers the
 * store's update screen only when the reply lists an app it relies on. start() opens a fresh
 * MainActivity each time and waits for the store to receive the request, then lets the reply reach
 * the screen. The three starts in the test share one store, so what each listed app changes
 * carries into the later starts.
 */
package com.taltevio.mobilepstn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;

import com.taltevio.mobilepstn.TestHost;
import com.taltevio.padmobilepstn.R;
import com.taltevio.stubs.AppStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The rely check against the app store's service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class RelyCheckTest {

    private ActivityController<MainActivity> controller;

    private MainActivity start(AppStore store) {
        // Each start destroys the previous screen, so only one MainActivity queries the store at a
        // time.
        if (controller != null) controller.pause().stop().destroy();
        // Cleared first, so the wait below sees this start's request and not the last one.
        store.lastRequest = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestHost.waitFor(() -> store.lastRequest != null, 5000));
        // Gives the store's reply 100 ms to arrive and show the dialog, if any.
        TestHost.run(100);
        return controller.get();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        TestHost.shutDown();
    }

    @Test
    public void theStoreIsAskedAndItsUpdateDialogOnlyShowsWhenItListsARelyApp() {
        AppStore store = TestHost.installAppStore();
        MainActivity a = start(store);
        assertEquals("com.taltevio.padmobilepstn", store.lastRequest.getString("packageName"));
        assertEquals(1, store.lastRequest.getInt("versionCode"));
        // With nothing listed, no dialog appears at all during the test's first start.
        assertNull(ShadowDialog.getLatestDialog());

        store.listRelyApp("com.seldevo.im", "即时通", 3);
        a = start(store);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        update.findViewById(R.id.update_bt_ok).performClick();
        assertFalse(update.isShowing());
        Intent store1 = shadowOf(a).getNextStartedActivity();
        // OK opens the store's main screen with this app's label, package and version code as
        // extras.
        assertEquals(new ComponentName("com.seldevo.appstore", "com.seldevo.appstore.MainActivity"), store1.getComponent());
        assertEquals(a.getPackageManager().getApplicationLabel(a.getApplicationInfo()).toString(),
                store1.getStringExtra("appName"));
        assertEquals("com.taltevio.padmobilepstn", store1.getStringExtra("packageName"));
        assertEquals(1, store1.getIntExtra("versionCode", 0));

        a = start(store);
        update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.update_bt_cancle).performClick();
        assertFalse(update.isShowing());
        // Cancel only closes the dialog; no screen is started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
