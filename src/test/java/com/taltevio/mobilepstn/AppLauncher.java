package com.taltevio.mobilepstn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.stubs.BaseStation;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the app as the host would (not a test: its name is outside surefire's includes).
 * Robolectric stands for Android: the base-station stand-in listens on loopback, Settings.System
 * "server_ip" points at it, Wi-Fi is the active network, then MainActivity is opened. Prints the
 * view tree and writes target/screenshots/main.png.
 *   mvn -q test-compile exec:exec@launch
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        BaseStation base = new BaseStation();
        base.start();
        try {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            host();
            Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            startServices();
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            View decor = a.getWindow().getDecorView();
            dump(decor, "");
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            File out = new File("target/screenshots/main.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("base station registered the app: " + (base.awaitFrame("OPTION_", 3000) != null));
            System.out.println("screenshot: " + out.getAbsolutePath());
        } finally {
            base.stop();
        }
    }

    /** The host's part: the base's address, Wi-Fi up, the permissions the app declares. */
    static void host() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), "server_ip", "127.0.0.1");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.RECORD_AUDIO);
    }

    /** The host creates the services the app asked for (Robolectric only records the request). */
    static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && BootService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(BootService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    private static void dump(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String shown = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + text + shown);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
