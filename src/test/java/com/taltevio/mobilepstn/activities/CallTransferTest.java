package com.taltevio.mobilepstn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.taltevio.mobilepstn.TestHost;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.RecordStore;
import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.padmobilepstn.R;
import com.taltevio.stubs.BaseStation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CallTransferTest {

    private ActivityController<HoldCall_activity> hold;

    @After
    public void tearDown() {
        if (hold != null) hold.pause().stop().destroy();
        TestHost.shutDown();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private void pick(HoldCall_activity h) {
        h.findViewById(R.id.hold_call_relative_to_handsets).performClick();
        ListView list = (ListView) h.findViewById(R.id.hold_call_right_to_handsets_lv);
        shadowOf(list).populateItems();
        System.out.println("rows " + list.getChildCount() + " toast " + ShadowToast.getTextOfLatestToast());
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    @Test
    public void transfer() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        BaseStation base = TestHost.connectedService();
        base.addHandset(2, "192.168.1.21", "客厅");
        MyApplication a = (MyApplication) app();
        a.messageHandler.obtainMessage(1002, "02087654321").sendToTarget();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app()).getNextStartedActivity();
        hold = Robolectric.buildActivity(HoldCall_activity.class, started).setup();
        HoldCall_activity h = hold.get();
        TestHost.waitFor(() -> BootService.getOtherPhones() != null, 6000);
        base.setHandsetAnswer(2);
        pick(h);
        System.out.println("req " + base.awaitFrame("REQ_SWI", 2000));
        TestHost.run(500);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " fin " + h.isFinishing());
        base.setHandsetAnswer(0);
        ShadowToast.reset();
        pick(h);
        TestHost.run(2700);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " fin " + h.isFinishing());
        base.setHandsetAnswer(1);
        base.clearSent();
        pick(h);
        System.out.println("sw " + base.awaitFrame("SWTOSON", 3000));
        TestHost.run(500);
        System.out.println("fin " + h.isFinishing() + " " + base.sent());
        for (CallRecord r : RecordStore.getInstance(app()).getAllRecords()) {
            System.out.println("call " + r.getName() + " " + r.getNumber() + " " + r.getCallType() + " " + r.getDuration());
        }
    }
}
