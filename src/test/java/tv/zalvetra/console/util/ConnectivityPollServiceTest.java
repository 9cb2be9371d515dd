/*
 * Tests ConnectivityPollService, which is already polling a status server when the test starts and
 * reports through a connectivity-changed broadcast with is_connected and reason extras. The first
 * test checks the connected report, then points the static status URL at a missing path. It
 * triggers a new poll with a system connectivity broadcast and expects the disconnected report.
 * The second test reads the running instance's poll interval.
 */
package tv.zalvetra.console.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ConnectivityPollServiceTest {
    private static Intent lastChange(Application app) throws InterruptedException {
        // Polls for about a minute, 6000 rounds of 10 ms, scanning newest first so the latest
        // report wins; null on timeout makes the caller fail.
        for (int i = 0; i < 6000; i++) {
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (int k = sent.size() - 1; k >= 0; k--) {
                if ("tv.zalvetra.ACTION_CONNECTIVITY_CHANGED".equals(sent.get(k).getAction())) {
                    return sent.get(k);
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void pollsTheStatusServerAndTellsWhenOnlyTheInternetAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent up = lastChange(app);
        assertTrue("reason " + up.getIntExtra("reason", -1), up.getBooleanExtra("is_connected", false));
        assertEquals(0, up.getIntExtra("reason", -1));
        assertTrue(ConnectivityPollService.isConnected());

        URL status = ConnectivityPollService.statusUrl;
        try {
            ConnectivityPollService.statusUrl = new URL(Host.serverUrl + "/no-status-here");
            // Cleared so lastChange cannot return the earlier connected report.
            shadowOf(app).clearBroadcastIntents();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();

            Intent down = lastChange(app);
            assertFalse(down.getBooleanExtra("is_connected", true));
            assertEquals(7, down.getIntExtra("reason", -1));
            assertFalse(ConnectivityPollService.isConnected());
        } finally {
            // statusUrl is static and outlives the test, so it is put back even when an assertion
            // fails.
            ConnectivityPollService.statusUrl = status;
        }
    }

    @Test
    public void theStatusServersMaxAgeSetsThePollInterval() throws Exception {
        // Waiting for a connected report means at least one poll has read the server's answer
        // before the interval is checked.
        assertTrue(lastChange(RuntimeEnvironment.getApplication()).getBooleanExtra("is_connected", false));

        // the loopback status server answers "Cache-Control: max-age=300"
        ConnectivityPollService poller = ReflectionHelpers.getStaticField(ConnectivityPollService.class, "instance");
        // A max-age of 300 seconds gives 300 * 1000 = 300000 ms.
        assertEquals(300 * 1000, poller.pollIntervalMs);
    }
}
