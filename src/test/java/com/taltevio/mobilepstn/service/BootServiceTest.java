/*
 * Runs BootService against a BaseStation test double that it reaches over the network, then checks
 * the frames the service sends, its static status fields, its notifications and its broadcasts.
 * registered() starts the base and the service and waits until both registration and the control
 * link report 1. Most tests build on that and then have the base send frames, list handsets,
 * refuse a call or stop. Because the service keeps its state in static fields, tearDown and some
 * tests reset them by hand, and the heartbeat timer is cancelled so it stops running after the
 * test.
 */
package com.taltevio.mobilepstn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.taltevio.mobilepstn.TestHost;
import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.model.HandsetEntry;
import com.taltevio.stubs.BaseStation;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The base link: connect and register, the handset list and the warning call. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class BootServiceTest {

    private ActivityController<MainActivity> controller;
    private BootService service;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        // heartbeatTimer keeps running after a test unless it is cancelled. echoCancelEnabled is
        // static, so it is set back to false here.
        if (service != null && service.heartbeatTimer != null) service.heartbeatTimer.cancel();
        BootService.echoCancelEnabled = false;
        TestHost.shutDown();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The action of the last broadcast the app sent. */
    private static String lastBroadcast() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // Takes the last entry of the app's broadcast list, so a test must already have sent at
        // least one broadcast.
        return sent.get(sent.size() - 1).getAction();
    }

    private static String notificationTicker(int id) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when no notification has this id, and otherwise the ticker text as a
        // String.
        return shadowOf(nm).getNotification(id) == null ? null
                : String.valueOf(shadowOf(nm).getNotification(id).tickerText);
    }

    private static boolean sent(BaseStation base, String command) {
        // The command starts at offset 9 of a frame. For example, in HEADS0026DEFNAME016… the
        // five-letter head and four length digits come first, and in HEADSR026OPTION_… the
        // six-letter head and three digits do.
        return base.sent().stream().anyMatch(f -> f.startsWith(command, 9));
    }

    private static void warningCall(String number) {
        // The cast picks the CharSequence overload of putExtra, so the number travels as a
        // CharSequence extra.
        app().sendBroadcast(new Intent("com.taltevio.action.WARNING_CALL").putExtra("phoneNumber", (CharSequence) number));
        ShadowLooper.idleMainLooper();
    }

    private BaseStation registered() throws Exception {
        BaseStation base = TestHost.startBase();
        service = TestHost.startService();
        assertTrue(TestHost.waitFor(() -> BootService.registerStatus == 1 && BootService.controlLinkState == 1, 10000));
        return base;
    }

    @Test
    public void dialPadStartsTheServiceWhichRegistersWithTheBaseAndKeepsTheLink() throws Exception {
        ShadowBuild.setModel("Taltevio Pad T10 Pro");
        BaseStation base = TestHost.startBase();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        ((MyApplication) a.getApplication()).dialNumber("02154321234", a, null, null, -1);
        // Dialing before the service has a link to the base only shows this toast.
        assertEquals("未连接base，无法建立通话，请检查网络!", ShadowToast.getTextOfLatestToast());

        TestHost.startRequestedServices();
        assertTrue(TestHost.waitFor(() -> BootService.registerStatus == 1 && sent(base, "REQ_ENC"), 10000));
        List<String> frames = base.sent();
        // The 20-character model name is sent as its first 16 characters, matching the field
        // length 016.
        assertEquals("HEADS0026DEFNAME016Taltevio Pad T10", frames.get(0));
        assertTrue(frames.get(1).startsWith("HEADSR026OPTION_016") && frames.get(1).length() == 35);
        assertEquals("与base连接成功", notificationTicker(0));
        assertNull(notificationTicker(1));

        // The base goes quiet: each OPTI_BS is still answered, then nothing comes for 260 ticks of
        // 500 ms (set here rather than waited for), and the service builds a new link.
        base.setKeepAlive(false);
        TestHost.run(300);
        base.clearSent();
        base.send("OPTI_BS", "000");
        assertNotNull(base.awaitFrame("OPTION_", 3000));
        TestHost.run(300);
        // Setting the count to 260 stands in for 260 ticks of 500 ms, which is 130 s without a
        // frame from the base.
        BootService.heartbeatTicks = 260;
        assertNotNull(base.awaitFrame("DEFNAME", 3000));
        assertTrue(TestHost.waitFor(() -> BootService.controlLinkState == 1 && sent(base, "REQ_ENC"), 3000));
    }

    @Test
    public void theBaseListOfOtherHandsetsIsOfferedWithoutThisPad() throws Exception {
        BaseStation base = registered();
        Method localIp = BootService.class.getDeclaredMethod("getLocalIp");
        localIp.setAccessible(true);
        // getLocalIp is private and static, hence the reflection and invoke(null). Handset 1
        // carries this pad's own address and is left out of the list.
        base.addHandset(1, (String) localIp.invoke(null), "this pad");
        base.addHandset(2, "192.168.1.21", "kitchen");
        assertTrue(TestHost.waitFor(() -> BootService.getOtherPhones() != null, 3000));
        List<HandsetEntry> phones = BootService.getOtherPhones();
        assertEquals(1, phones.size());
        // The handset number 2 comes back as the three-digit id 002, and the address is given as
        // the entry's number.
        assertEquals("002", phones.get(0).getId());
        assertEquals("192.168.1.21", phones.get(0).getNumber());
        assertEquals("kitchen", phones.get(0).getName());

        // No handset online: null, for which the dial pad and the call screen say "当前无在线子机".
        base.clearHandsets();
        assertTrue(TestHost.waitFor(() -> BootService.getOtherPhones() == null, 3000));
    }

    @Test
    public void aFrameSplitAcrossTwoReadsIsJoinedWithTheNextRead() throws Exception {
        BaseStation base = registered();
        base.setKeepAlive(false);
        base.sendSplit("RET_BTP", "0013", 3);  // cut in the marker
        // Each frame ends in a different last digit, and each wait needs the status that digit
        // gives, so a wait cannot pass on the value left by the frame before it.
        assertTrue(TestHost.waitFor(() -> BootService.handsetOnlineStatus == 3, 3000));
        base.sendSplit("RET_BTP", "0012", 7);  // cut in the length digits
        assertTrue(TestHost.waitFor(() -> BootService.handsetOnlineStatus == 2, 3000));
        base.sendSplit("RET_BTP", "0011", 14);  // cut in the command
        assertTrue(TestHost.waitFor(() -> BootService.handsetOnlineStatus == 1, 3000));
        // handsetOnlineStatus is static, so it is reset for the tests that follow.
        BootService.handsetOnlineStatus = 0;
    }

    @Test
    public void warningCallDialsTheNumberReportsSuccessAndHangsUpByItself() throws Exception {
        BaseStation base = registered();
        warningCall("13800001111");
        assertEquals("com.taltevio.action.SUCCESS_CALL", lastBroadcast());
        String dialing = base.awaitFrame("DIALING", 2000);
        // The 011 before the number is its length of 11 digits. The check that follows shows
        // OFFHOOK is sent before DIALING.
        assertEquals("HEADSR021DIALING01113800001111", dialing);
        List<String> frames = base.sent();
        assertTrue(frames.indexOf("HEADSR010OFFHOOK000") >= 0
                && frames.indexOf("HEADSR010OFFHOOK000") < frames.indexOf(dialing));
        // Waiting for over 1600 audio bytes at the base shows that call audio is flowing before
        // status 3 is checked.
        assertTrue(TestHost.waitFor(() -> base.audioBytes() > 1600, 3000));
        assertEquals(3, BootService.phoneConnectStatus);
        assertFalse(sent(base, "ONHOOK_"));

        // startHeartbeat runs CallTimeoutTask at once and then every second; its 21st run (20 s on)
        // hangs up. The test stops the timer and makes the runs itself.
        service.heartbeatTimer.cancel();
        CallTimeoutTask task = new CallTimeoutTask(service);
        for (int i = 0; i < 20; i++) task.run();
        assertEquals(3, BootService.phoneConnectStatus);
        task.run();
        assertNotNull(base.awaitFrame("ONHOOK_", 1000));
        assertEquals(0, BootService.phoneConnectStatus);
        assertFalse(BootService.echoCancelEnabled);
        // After hanging up, the call status returns to 0, echo cancelling is off and the static
        // server socket is cleared.
        assertTrue(TestHost.waitFor(() -> BootService.sServerSocket == null, 3000));
    }

    @Test
    public void warningCallFailsOnABusyLineAndWithoutTheBaseAndTheHandsetsGoWithTheLink() throws Exception {
        BaseStation base = registered();
        base.addHandset(2, "192.168.1.21", "kitchen");
        assertTrue(TestHost.waitFor(() -> BootService.getOtherPhones() != null, 3000));
        base.setLineAnswer(4);
        warningCall("13800002222");
        assertEquals("com.taltevio.action.FAIL_CALL", lastBroadcast());
        // With a timeout of 0 the OFFHOOK frame must already have been sent. The busy answer (4)
        // stops the call before DIALING, and the call fails.
        assertNotNull(base.awaitFrame("OFFHOOK", 0));
        assertFalse(sent(base, "DIALING"));
        assertEquals(0, BootService.phoneConnectStatus);

        base.stop();
        // Stopping the base brings the disconnect notification under id 1, link state -1 and a
        // cleared handset list, and a warning call then fails at once.
        assertTrue(TestHost.waitFor(() -> "与base断开连接".equals(notificationTicker(1)), 3000));
        assertEquals(-1, BootService.controlLinkState);
        assertNull(BootService.getOtherPhones());
        shadowOf(app()).clearBroadcastIntents();
        warningCall("13800003333");
        assertEquals("com.taltevio.action.FAIL_CALL", lastBroadcast());
    }
}
