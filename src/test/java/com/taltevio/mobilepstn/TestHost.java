/*
 * Does the Android host's part for tests that run the app against a BaseStation on loopback.
 * startBase sets up the network, settings, permissions and app-store binding before the base
 * listens, and connectedService then creates BootService and waits for registration. waitFor is
 * the wait loop everything shares: between checks it idles the main looper, so main-thread
 * handlers run while the app's own threads work in real time. shutDown undoes the process-wide
 * state a test leaves behind: the static base, BootService's sockets, threads and status fields,
 * MainActivity.refreshValue and ClickGuard's long fields.
 */
package com.taltevio.mobilepstn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.utils.ClickGuard;
import com.taltevio.stubs.AppStore;
import com.taltevio.stubs.BaseStation;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the Android host does for the app, for the launcher and the tests: the base-station
 * stand-in on loopback, Settings.System "server_ip" pointing at it, Wi-Fi as the active network,
 * the permissions the app declares, and the services the app asks for.
 */
public final class TestHost {

    /**
     * The base from the latest startBase; connectedService returns it and shutDown stops and
     * clears it.
     */
    public static BaseStation base;

    /** Starts the base-station stand-in and sets up the host's network for the app. */
    public static BaseStation startBase() throws IOException {
        network();
        base = new BaseStation();
        base.start();
        return base;
    }

    public static void network() {
        realSleepOffTheMainThread();
        installAppStore();
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), "server_ip", "127.0.0.1");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi, connected and available, becomes the active network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.RECORD_AUDIO);
    }

    /** Installs the app-store stand-in: binds by action com.seldevo.appstore.service.rely reach its service. */
    public static AppStore installAppStore() {
        // setupService creates the service, and its binder is registered for the rely intent, so a
        // bindService with that action and package receives it directly.
        AppStore store = Robolectric.setupService(AppStore.class);
        Intent rely = new Intent("com.seldevo.appstore.service.rely").setPackage("com.seldevo.appstore");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(rely,
                new ComponentName("com.seldevo.appstore", AppStore.class.getName()), store.onBind(rely));
        return store;
    }

    /**
     * On a device SystemClock.sleep blocks the calling thread; Robolectric's paused clock only moves
     * its fake time, so the app's polling threads (answers awaited "200 x 10 ms") would end at once.
     * This makes a clock step taken off the main thread sleep for real, for the current test.
     */
    static void realSleepOffTheMainThread() {
        try {
            Class<?> clock = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock");
            Class<?> listener = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock$Listener");
            Thread main = Thread.currentThread();
            // The listener interface is found by name, so it is implemented with a dynamic Proxy.
            // Only onClockAdvanced on a thread other than the one that called this method sleeps,
            // for the advanced Duration. The main thread keeps Robolectric's instant clock steps.
            Object sleeper = Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[] {listener}, (p, m, a) -> {
                if (m.getName().equals("onClockAdvanced") && Thread.currentThread() != main) {
                    Thread.sleep(((Duration) a[0]).toMillis());
                }
                // Answers Object's methods for the proxy: equals is identity with the argument,
                // hashCode is 0, and the rest (toString, and the void callback) return null.
                return m.getReturnType() == boolean.class ? p == a[0] : m.getReturnType() == int.class ? 0 : null;
            });
            // addListener is not public and is static, hence setAccessible and the null receiver.
            Method add = clock.getDeclaredMethod("addListener", listener);
            add.setAccessible(true);
            add.invoke(null, sleeper);
        } catch (ReflectiveOperationException e) {
            // A missing class or method fails at once instead of leaving the app's polling threads
            // on instant time.
            throw new AssertionError(e);
        }
    }

    /** Creates BootService as the system does on startService (Robolectric only records the request). */
    public static BootService startService() {
        // startCommand(0, 1) passes no flags and start id 1.
        return Robolectric.buildService(BootService.class, new Intent()).create().startCommand(0, 1).get();
    }

    /** Creates the services the app has asked for so far. */
    public static void startRequestedServices() {
        Intent intent;
        // Drains the queue of recorded startService requests. Only those naming BootService are
        // created; the others are consumed and dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && BootService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(BootService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Starts the base and the service and waits until the base has registered the app. */
    public static BaseStation connectedService() throws IOException {
        startBase();
        startService();
        // The app's own threads set both fields as the base answers, so the wait allows 10 s of
        // real time.
        if (!waitFor(() -> BootService.registerStatus == 1 && BootService.controlLinkState == 1, 10000)) {
            throw new AssertionError("the app did not register with the base stand-in");
        }
        return base;
    }

    /** Runs the main looper while waiting, as the device's main thread would. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        // Uses the wall clock, because Robolectric's paused clock moves only when told.
        // idleMainLooper runs the tasks due now, and the 20 ms real sleeps give the app's threads
        // time to progress.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as failed.
                return false;
            }
        }
        // One more idle and check after the deadline, so a condition met during the last sleep
        // still counts.
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** A finger dragging 100 px upwards from the middle of the given child of the list. */
    public static void dragUp(View list, View child) {
        // The coordinates are the child's centre in the list's own coordinates, taken from the
        // child's bounds.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, then a move 100 px up at 50 ms, then up at 100 ms, all dispatched to the list so
        // the list handles the gesture; the idle runs whatever the gesture posted.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 100, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper and the app's threads run for a while. */
    public static void run(long ms) {
        // A condition that is never true makes waitFor run for the whole ms.
        waitFor(() -> false, ms);
    }

    /**
     * Ends what a test started: the base stand-in, and the threads of the app's link to it, which
     * run for the life of the process on a device (the next test's service starts its own).
     */
    @SuppressWarnings("deprecation")
    public static void shutDown() {
        if (base != null) base.stop();
        base = null;
        // The sockets are closed first so threads blocked in I/O on them return; close errors are
        // ignored.
        for (Socket s : new Socket[] {BootService.sServerSocket, BootService.talkSocket}) {
            try {
                if (s != null) s.close();
            } catch (IOException ignored) {
            }
        }
        // Only the link's two endless threads, each while it sleeps between rounds: a thread
        // stopped inside native code (bitmaps, audio, the native runtime's first class lookups)
        // aborts the JVM.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getClass().getName();
            if (name.endsWith("service.ManagementThread") || name.endsWith("service.ControlTcpThread")) {
                // Waits up to 2 s for TIMED_WAITING; after that the thread is stopped in whatever
                // state it is in.
                long end = System.currentTimeMillis() + 2000;
                while (t.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < end) {
                    Thread.onSpinWait();
                }
                t.stop();
            }
        }
        // These statics outlive a test in the same JVM; resetting them keeps the next test's wait
        // for registerStatus and controlLinkState from seeing this test's values.
        BootService.controlLinkState = -1;
        BootService.registerStatus = 0;
        BootService.phoneConnectStatus = 0;
        MainActivity.refreshValue = 0;
        // A new process starts with the click guards open.
        for (java.lang.reflect.Field f : ClickGuard.class.getDeclaredFields()) {
            // Each long field is set through a null receiver, so each must be static; fields of
            // other types are left alone.
            if (f.getType() == long.class) {
                f.setAccessible(true);
                try {
                    f.setLong(null, 0);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
