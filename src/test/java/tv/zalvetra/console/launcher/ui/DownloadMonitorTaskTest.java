/*
 * Tests DownloadMonitorTask against real downloads started as the store starts them. The download
 * helper creates the version row first, starts the download and reads back the id recorded in that
 * row. The monitor helper runs the task on the thread pool and collects every onFinished value
 * while Pump runs the device for up to a minute. A complete download must end with one TRUE and a
 * full progress bar, and an unknown version with one FALSE.
 */
package tv.zalvetra.console.launcher.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.util.AppsUtils;
import tv.zalvetra.console.util.Pump;
import tv.zalvetra.console.util.SharedAppsUtils;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class DownloadMonitorTaskTest {
    static final String PKG = "tv.zalvetra.sample.pixelpaint";

    /** Starts the download as the store does and returns its id. */
    static long download(Application app, String version) {
        ContentValues v = new ContentValues();
        v.put("package_name", PKG);
        v.put("name", "Pixel Paint");
        // The version row must exist before startAppDownload, since the download id is read back
        // from this row afterwards.
        app.getContentResolver().insert(SharedAppsUtils.getVersionUri(PKG), v);
        AppsUtils.startAppDownload(app, PKG, version, 771, null, false, System.currentTimeMillis(), null, null);
        Cursor c = app.getContentResolver().query(SharedAppsUtils.getVersionUri(PKG), new String[] {"download_id"}, null, null, null);
        // moveToFirst is not checked: with no row, getLong throws and the test fails here.
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    static List<Boolean> monitor(Application app, ProgressBar bar, long id) throws Exception {
        final List<Boolean> finished = new ArrayList<Boolean>();
        new DownloadMonitorTask(app, bar, id, new DownloadMonitorListener() {
            public void onFinished(Boolean success) {
                finished.add(success);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                return !finished.isEmpty();
            }
        }, 60000);
        // On timeout the list comes back empty, and the size checks in the tests then fail.
        return finished;
    }

    @Test
    public void progressReachesTheEndWhenTheDownloadCompletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A horizontal bar is used because a plain indeterminate bar ignores setProgress; 100 is
        // expected once the download ends.
        ProgressBar bar = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);

        List<Boolean> finished = monitor(app, bar, download(app, "7d40aa13-pixelpaint-09"));

        assertEquals(1, finished.size());
        assertEquals(Boolean.TRUE, finished.get(0));
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void aFailedDownloadEndsTheMonitorUnsuccessfully() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        List<Boolean> finished = monitor(app, new ProgressBar(app), download(app, "no-such-version"));

        assertEquals(1, finished.size());
        assertEquals(Boolean.FALSE, finished.get(0));
    }
}
