/*
 * Shared helpers for the guide tests, used in order: install puts a sample game on the device,
 * open shows the guide over it, press and passTime drive it, and settle runs the work they leave
 * queued. Every helper that acts ends with settle, so an assertion made right after a call sees
 * its effects.
 */
package tv.zalvetra.console.launcher.guide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.zalvetra.host.PackageManagerStandIn;
import tv.zalvetra.host.Settle;
import tv.zalvetra.stubs.StubData;

/** The device's part around the guide: an installed game, the network up, the guide key, controller presses. */
public final class GuideTests {
    /**
     * Private, so the helpers are only used statically.
     */
    private GuideTests() {
    }

    /** Installs a catalogue sample game through the console's package manager. */
    public static void install(String pkg, String version) {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent("tv.zalvetra.packagemanager.INSTALL_PACKAGE");
        i.setComponent(new ComponentName("tv.zalvetra.packagemanager", "tv.zalvetra.packagemanager.PackageManagerService"));
        i.putExtra("package_name", pkg);
        // The apk is chosen by name as "apks/<package>-<version>.apk" through StubData; for
        // tv.zalvetra.sample.skyracer and version 1.2 that is
        // apks/tv.zalvetra.sample.skyracer-1.2.apk.
        i.putExtra("package_file", Uri.fromFile(StubData.file("apks/" + pkg + "-" + version + ".apk")).toString());
        // The install intent goes straight to PackageManagerStandIn.handle instead of through
        // startService.
        PackageManagerStandIn.get(app).handle(i);
    }

    /** The guide key pressed while the game is in front; the network is up. */
    public static ActivityController<GuideActivity> open(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        // Sticky, so a receiver the guide registers later still gets the last connectivity intent.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // a console is driven by controllers, never in touch mode
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Intent intent = new Intent(app, GuideActivity.class);
        intent.putExtra("from", new ComponentName(pkg, pkg + ".MainActivity"));
        ActivityController<GuideActivity> c = Robolectric.buildActivity(GuideActivity.class, intent).setup();
        // Window focus is given explicitly after setup, so code waiting for onWindowFocusChanged
        // runs before the first settle.
        c.windowFocusChanged(true);
        settle();
        return c;
    }

    /** Lets the main looper and the stand-ins' answers run until quiet. */
    public static void settle() {
        // Five rounds of idling with a 20 ms sleep let work posted from background threads arrive.
        // An interrupt restores the thread's flag instead of ending early, and the final idle runs
        // what the last sleep let through.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Settle.quiet();
    }

    /** A controller button press (down and up) on the activity's focused window. */
    public static void press(Activity a, int keyCode) {
        // Down and up share one timestamp and carry the gamepad source with device id 0, so
        // handlers that check the source treat the event as a controller button.
        long now = SystemClock.uptimeMillis();
        a.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 0, 0, 0, InputDevice.SOURCE_GAMEPAD));
        a.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, 0, 0, 0, 0, InputDevice.SOURCE_GAMEPAD));
        settle();
    }

    public static void passTime(long ms) {
        // idleFor moves the main looper's clock forward and runs delayed messages that fall due
        // within ms; settle then runs whatever they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }
}
