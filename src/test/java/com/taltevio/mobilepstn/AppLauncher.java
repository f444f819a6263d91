/*
 * Boots the whole app under Robolectric, with TestHost providing the network, settings and
 * BaseStation, then records what MainActivity shows. launch starts the base, builds MainActivity,
 * creates the services it asked for, waits for the registration frame and lets everything run for
 * a second. It then prints the view tree and saves a PNG. shutDown in the finally block stops the
 * base and the app's link threads even when a step fails.
 */
package com.taltevio.mobilepstn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.stubs.BaseStation;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as the host would (not a test: its name is outside surefire's includes).
 * Robolectric stands for Android, TestHost does the host's part (base-station stand-in on
 * loopback, "server_ip", Wi-Fi, the services the app starts), then MainActivity is opened as the
 * launcher opens it. Prints the view tree and writes target/screenshots/main.png.
 *   mvn -q test-compile exec:exec@launch
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        BaseStation base = TestHost.startBase();
        try {
            Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Setup only records MainActivity's service requests; the services exist once TestHost
            // creates them here.
            TestHost.startRequestedServices();
            // Waits up to 5 s for a frame starting with OPTION_. No frame prints false instead of
            // failing.
            System.out.println("registered with the base: " + (base.awaitFrame("OPTION_", 5000) != null));
            TestHost.run(1000);
            View decor = a.getWindow().getDecorView();
            dump(decor, "");
            // The decor view is laid out at the qualifiers' 1280x800 landscape screen, and drawing
            // it into an ARGB_8888 bitmap gives the screenshot.
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            File out = new File("target/screenshots/main.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
        } finally {
            TestHost.shutDown();
        }
    }

    private static void dump(View v, String indent) {
        // Each line holds the indent, class, size, the text of a TextView, and "(hidden)" for any
        // view that is not VISIBLE; each child level is indented two more spaces.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String shown = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + text + shown);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
