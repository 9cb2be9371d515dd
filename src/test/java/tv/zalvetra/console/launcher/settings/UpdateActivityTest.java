/*
 * Tests the system update screen against the host's stub updater and stub data. The installed
 * version comes from an overridden system property and the offer comes from the stub data. A lower
 * installed version leads to download, MD5 check, countdown and an apply call recorded in
 * Host.updater.applied(), while an equal or higher version, or a wrong MD5, leaves nothing
 * applied. The download and the checks run on other threads and on timers, so every wait goes
 * through await, which moves device time forward.
 */
package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.SystemUpdateUtils;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.stubs.StubData;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class UpdateActivityTest {
    /** Lets the updater, the download and the tasks work (device time passing in 100 ms steps) until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Makes at most 3000 tries, each one advancing the main looper's clock by 100 ms and
        // sleeping 20 ms of real time for the background threads: at most 300 s of device time and
        // about 60 s of real sleep. The final assertTrue fails the test if the condition never
        // held.
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    @After
    public void restoreStubData() {
        // Clears the stub data directory set by one test, so it does not feed the tests that
        // follow.
        System.clearProperty("stubs.data");
    }

    /** Lets the update screen run until its status reads the string. */
    private static UpdateActivity until(final int status) throws Exception {
        // Each call builds a fresh screen and compares its status text with the text of the string
        // resource.
        final UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(status).equals(((TextView) activity.findViewById(R.id.status_text)).getText().toString());
            }
        });
        return activity;
    }

    @Test
    public void downloadsValidatesCountsDownAndApplies() throws Exception {
        // the console runs 0.9.0; the updater offers 1.0.0
        ShadowSystemProperties.override("ro.ouya.version", "0.9.0");
        final UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        final TextView status = (TextView) activity.findViewById(R.id.status_text);

        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.update_waiting).equals(status.getText().toString());
            }
        });
        // While the update is waiting, the ok button is visible and the downloaded file sits at
        // SystemUpdateUtils.cachedFile.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ok).getVisibility());
        assertTrue(new File(SystemUpdateUtils.cachedFile).isFile());

        // the countdown runs out and the update is handed to the system updater
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !Host.updater.applied().isEmpty();
            }
        });
        // Exactly one apply call, and it names the cached file.
        assertEquals(Collections.singletonList(SystemUpdateUtils.cachedFile), Host.updater.applied());
    }

    @Test
    public void saysSoWhenTheConsoleIsUpToDate() throws Exception {
        // Without a version override, the version the environment reports must count as current.
        final UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        final TextView status = (TextView) activity.findViewById(R.id.status_text);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.no_updates_waiting).equals(status.getText().toString())
                        && activity.findViewById(R.id.ok).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(Host.updater.applied().isEmpty());
    }

    @Test
    public void aConsoleAheadOfTheOfferIsCurrent() throws Exception {
        // a development build: its version carries the commits since the release
        ShadowSystemProperties.override("ro.ouya.version", "1.0.1-12-gdeadbee");
        // 1.0.1 is above the offered 1.0.0 whatever its suffix, so no update may be offered.
        until(R.string.no_updates_waiting);
        assertTrue(Host.updater.applied().isEmpty());
    }

    @Test
    public void anUpdateFailingItsMd5IsNotApplied() throws Exception {
        // the updater states another MD5 than the update file has
        Path data = Files.createTempDirectory("stubs-data");
        // Files.walk yields the root and subdirectories as well. Only regular files are copied,
        // after their parent directories are created.
        for (Path from : (Iterable<Path>) Files.walk(StubData.dir().toPath())::iterator) {
            Path to = data.resolve(StubData.dir().toPath().relativize(from).toString());
            if (!Files.isDirectory(from)) {
                Files.createDirectories(to.getParent());
                Files.copy(from, to);
            }
        }
        Path updates = data.resolve("updates.json");
        // Swaps the stated MD5 string for another 32-hex-digit value. If the stated string is
        // absent, replace changes nothing.
        Files.write(updates, new String(Files.readAllBytes(updates), "UTF-8").replace("a3ac87e8cd11be1fdca49a9dc9de349c", "0123456789abcdef0123456789abcdef").getBytes("UTF-8"));
        // Points the stubs at the copied tree, and the @After method clears the property again.
        System.setProperty("stubs.data", data.toString());
        ShadowSystemProperties.override("ro.ouya.version", "0.9.0");

        // The failed check shows the problem status and turns the ok button into a try-again
        // button.
        UpdateActivity activity = until(R.string.update_problem);
        assertEquals(activity.getString(R.string.update_problem_try_again_button_text), ((TextView) activity.findViewById(R.id.ok)).getText().toString());
        // Ten more seconds of device time let any pending timer run, so nothing may be applied
        // even afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(Host.updater.applied().isEmpty());
    }
}
