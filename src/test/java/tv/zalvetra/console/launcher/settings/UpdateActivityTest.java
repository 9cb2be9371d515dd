package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class UpdateActivityTest {
    /** Lets the updater, the download and the tasks work (device time passing in 100 ms steps) until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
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
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ok).getVisibility());
        assertTrue(new File(SystemUpdateUtils.cachedFile).isFile());

        // the countdown runs out and the update is handed to the system updater
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !Host.updater.applied().isEmpty();
            }
        });
        assertEquals(Collections.singletonList(SystemUpdateUtils.cachedFile), Host.updater.applied());
    }

    @Test
    public void saysSoWhenTheConsoleIsUpToDate() throws Exception {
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
}
