package com.taltevio.mobilepstn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.TextView;

import com.taltevio.mobilepstn.TestHost;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.database.RecordStore;
import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.model.PhoneEntry;
import com.taltevio.mobilepstn.service.BootService;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class IncomingCallTest {

    private ActivityController<IncomingCall_activity> ring;
    private ActivityController<HoldCall_activity> hold;

    @After
    public void tearDown() {
        if (hold != null) hold.pause().stop().destroy();
        if (ring != null) ring.pause().stop().destroy();
        TestHost.shutDown();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private IncomingCall_activity ringFrom(BaseStation base, String number) {
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        Settings.System.putString(app().getContentResolver(), Settings.System.RINGTONE, tone.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), tone), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        base.ring(number);
        assertTrue(TestHost.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000));
        Intent started = shadowOf(app()).getNextStartedActivity();
        System.out.println("started " + started);
        ring = Robolectric.buildActivity(IncomingCall_activity.class, started).setup();
        return ring.get();
    }

    private static void storeContact(String name, String number) {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        ContactInfo c = new ContactInfo();
        c.setName(name);
        c.setPhoto(out.toByteArray());
        PhoneEntry p = new PhoneEntry();
        p.setType(1);
        p.setNumber(number);
        ArrayList<PhoneEntry> phones = new ArrayList<>();
        phones.add(p);
        c.setPhoneNumbers(phones);
        EntryStore.getInstance(app()).insertEntry(c);
    }

    private static void dump() {
        for (CallRecord r : RecordStore.getInstance(app()).getAllRecords()) {
            System.out.println("call " + r.getName() + " " + r.getNumber() + " " + r.getCallType() + " " + r.getDuration());
        }
    }

    @Test
    public void answer() throws Exception {
        BaseStation base = TestHost.connectedService();
        storeContact("王芳", "13912345678");
        IncomingCall_activity a = ringFrom(base, "13912345678");
        System.out.println("name " + ((TextView) a.findViewById(R.id.imcoming_call_tv_name)).getText()
                + " addr " + ((TextView) a.findViewById(R.id.imcoming_call_tv_address)).getText()
                + " num " + ((TextView) a.findViewById(R.id.imcoming_call_tv_number)).getText()
                + " photo " + a.photoBytes);
        System.out.println("playing " + (a.currentPlayer != null && a.currentPlayer.isPlaying()));
        Vibrator v = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        System.out.println("vibrating " + shadowOf(v).isVibrating());
        TestHost.run(3000);
        System.out.println("still alive " + !a.isFinishing());
        a.findViewById(R.id.imcoming_call_ib_mute).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("playing " + a.currentPlayer.isPlaying());
        base.clearSent();
        a.findViewById(R.id.imcoming_call_ib_answer).performClick();
        System.out.println("offhook " + base.awaitFrame("OFFHOOK", 2000) + " toast " + ShadowToast.getTextOfLatestToast());
        Intent h = shadowOf(app()).getNextStartedActivity();
        System.out.println("hold " + h + " fin " + a.isFinishing());
        ring.pause().stop().destroy();
        ring = null;
        hold = Robolectric.buildActivity(HoldCall_activity.class, h).setup();
        TestHost.run(2200);
        hold.get().findViewById(R.id.hold_call_bt_endcall).performClick();
        System.out.println("onhook " + base.awaitFrame("ONHOOK_", 2000));
        dump();
    }

    @Test
    public void refuse() throws Exception {
        BaseStation base = TestHost.connectedService();
        IncomingCall_activity a = ringFrom(base, "02087654321");
        System.out.println("name " + ((TextView) a.findViewById(R.id.imcoming_call_tv_name)).getText()
                + " addr " + ((TextView) a.findViewById(R.id.imcoming_call_tv_address)).getText());
        a.findViewById(R.id.imcoming_call_ib_hangup).performClick();
        System.out.println("onhook " + base.awaitFrame("ONHOOK_", 2000) + " fin " + a.isFinishing());
        dump();
    }

    @Test
    public void missed() throws Exception {
        BaseStation base = TestHost.connectedService();
        IncomingCall_activity a = ringFrom(base, "02087654322");
        TestHost.run(1500);
        base.stopRinging();
        System.out.println("fin " + TestHost.waitFor(a::isFinishing, 5000));
        dump();
    }
}
