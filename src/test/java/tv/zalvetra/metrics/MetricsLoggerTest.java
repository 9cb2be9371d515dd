/*
 * Checks that MetricsLogger.logMetric writes an event row to the metrics content provider. Its key
 * and value arguments are joined as key=value pairs separated by spaces. The second test checks
 * that a key left without a value makes the call throw.
 */
package tv.zalvetra.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class MetricsLoggerTest {
    @Test
    public void logsAnEventWithItsPairsToTheMetricsProvider() {
        Application app = RuntimeEnvironment.getApplication();
        MetricsLogger.logMetric(app, "app_launch", "package", "tv.zalvetra.sample.skyracer", "version", "2");

        Cursor c = app.getContentResolver().query(Uri.parse("content://tv.zalvetra.metrics/event"), null, "name=?", new String[] {"app_launch"}, null);
        assertTrue(c.moveToFirst());
        // Worked example: the pairs package and tv.zalvetra.sample.skyracer, then version and 2,
        // are stored as package=tv.zalvetra.sample.skyracer version=2.
        assertEquals("package=tv.zalvetra.sample.skyracer version=2", c.getString(c.getColumnIndex("data")));
        c.close();
    }

    @Test(expected = RuntimeException.class)
    public void aKeyWithoutValueIsRefused() {
        // The single argument after the event name leaves package without a value, so the call is
        // expected to throw a RuntimeException.
        MetricsLogger.logMetric(RuntimeEnvironment.getApplication(), "app_removed", "package");
    }
}
