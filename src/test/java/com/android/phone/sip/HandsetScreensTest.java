/*
 * Robolectric tests of two screens. HandsetRegActivity sends register and unregister commands as
 * broadcasts, and its status row follows RegisterStatus broadcasts. ServerSettings loads
 * "server_ip" from Settings.System and checks and saves it when paused. Each test drives its
 * activity through an ActivityController and reads back what Robolectric's shadows recorded: the
 * broadcasts sent, the latest alert dialog and the latest toast.
 */
package com.android.phone.sip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.taltevio.padmobilepstn.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The handset registration and server settings screens the host starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class HandsetScreensTest {

    /**
     * Robolectric records the application's broadcasts in order, so the last one is what the
     * preceding click sent; this throws when nothing was sent.
     */
    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void registerUnregisterAndStatusRows() {
        ActivityController<HandsetRegActivity> c = Robolectric.buildActivity(HandsetRegActivity.class).setup();
        HandsetRegActivity a = c.get();
        PreferenceScreen rows = a.getPreferenceScreen();
        assertEquals(3, rows.getPreferenceCount());
        ListView list = a.getListView();

        // The item click passes a null view, so the row is chosen by its position alone.
        list.performItemClick(null, 0, 0);
        assertEquals("com.android.phone.HandsetRegister", lastBroadcast().getAction());
        assertEquals(0, lastBroadcast().getIntExtra("CmdType", -1));

        // Row 1 opens a dialog listing three handsets. Picking position 1 sends CmdType 1 with
        // HandsetId 2, so the id is the position plus one.
        list.performItemClick(null, 1, 1);
        ListView handsets = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(3, handsets.getCount());
        handsets.performItemClick(null, 1, 1);
        assertEquals(1, lastBroadcast().getIntExtra("CmdType", -1));
        assertEquals(2, lastBroadcast().getIntExtra("HandsetId", -1));

        Application app = RuntimeEnvironment.getApplication();
        // Status broadcasts reach the activity on the main looper, hence the idle before the
        // summary is read. Registrations for 3, then 1, are listed in arrival order, and a CmdType
        // 1 for 3 removes that entry.
        app.sendBroadcast(new Intent("com.android.phone.RegisterStatus").putExtra("CmdType", 0).putExtra("HandsetId", 3));
        app.sendBroadcast(new Intent("com.android.phone.RegisterStatus").putExtra("CmdType", 0).putExtra("HandsetId", 1));
        ShadowLooper.idleMainLooper();
        assertEquals("the third handset, the first handset", rows.findPreference("my_preference").getSummary());
        app.sendBroadcast(new Intent("com.android.phone.RegisterStatus").putExtra("CmdType", 1).putExtra("HandsetId", 3));
        ShadowLooper.idleMainLooper();
        assertEquals("the first handset", rows.findPreference("my_preference").getSummary());
        c.pause().stop().destroy();

        // Under a zh-rCN locale the same dialog takes its labels from the localized strings. Each
        // list item is a Map whose "text" entry is the label shown.
        RuntimeEnvironment.setQualifiers("+zh-rCN");
        c = Robolectric.buildActivity(HandsetRegActivity.class).setup();
        c.get().getListView().performItemClick(null, 1, 1);
        assertEquals("子机2", ((java.util.Map) ShadowAlertDialog.getLatestAlertDialog().getListView()
                .getItemAtPosition(1)).get("text"));
        c.pause().stop().destroy();
    }

    @Test
    public void serverSettingsShowsSavesAValidIpAndRefusesOthers() {
        // The address is stored before setup so that onCreate fills the field from it.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "server_ip", "127.0.0.1");
        ActivityController<ServerSettings> c = Robolectric.buildActivity(ServerSettings.class).setup();
        EditText ip = (EditText) c.get().findViewById(R.id.editTextIp);
        assertEquals("127.0.0.1", ip.getText().toString());

        ip.setText("127.0.0.2");
        // Pausing is what saves: a valid address shows the success toast and is written to
        // Settings.System.
        c.pause();
        assertEquals("BASE地址保存成功！", ShadowToast.getTextOfLatestToast());
        // An octet out of range and an empty field each get their own toast. The resume before
        // each edit lets the next pause run the check again.
        for (String bad : new String[] {"127.0.0.300", ""}) {
            c.resume();
            ip.setText(bad);
            c.pause();
            assertEquals(bad.isEmpty() ? "ip地址不能为空！" : "ip地址不合法请重新输入", ShadowToast.getTextOfLatestToast());
        }
        // Neither refused value was written, so the last valid address remains.
        assertEquals("127.0.0.2", Settings.System.getString(c.get().getContentResolver(), "server_ip"));
        c.stop().destroy();
    }
}
