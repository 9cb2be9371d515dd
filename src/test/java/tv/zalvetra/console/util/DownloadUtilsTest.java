/*
 * The test enqueues two application downloads through the host's download manager service and
 * polls until both rows report all bytes received. It then checks that getProgressPercent reports
 * 100 for the pair when two items are pending.
 */
package tv.zalvetra.console.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.download.DownloadCategory;
import tv.zalvetra.download.DownloadManager2;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class DownloadUtilsTest {
    /** A bundle's progress, as its tile shows it: two games of two still pending, both fully downloaded. */
    @Test
    public void pendingItemsFullyDownloadedMakeAWholeBundle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manager is looked up as a system service by this name and cast to DownloadManager2.
        final DownloadManager2 dm = (DownloadManager2) app.getSystemService("ouya_app_download_manager");
        final long[] ids = {
            dm.enqueue(dm.createRequest("tv.zalvetra.sample.skyracer", "c6d1a0f2-skyracer-12", DownloadCategory.Application)),
            dm.enqueue(dm.createRequest("tv.zalvetra.sample.starfleet", "e81c3b57-starfleet-11", DownloadCategory.Application)),
        };
        assertTrue(Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                // The rows are queried by id on every poll, and the cursor is closed in finally
                // each time.
                Cursor cur = dm.query2(dm.createQuery().setIds(ids));
                try {
                    int done = 0;
                    while (cur.moveToNext()) {
                        long total = cur.getLong(cur.getColumnIndex("ouya_total_size"));
                        // A row counts as done only when its total is positive, so a row whose
                        // total is still 0 is not taken as finished because 0 equals 0.
                        done += total > 0 && cur.getLong(cur.getColumnIndex("ouya_bytes_so_far")) == total ? 1 : 0;
                    }
                    return done == ids.length;
                } finally {
                    cur.close();
                }
            }
        }, 60000));

        // Per the method's comment, the third argument is the number of items still pending, two
        // here.
        assertEquals(100, DownloadUtils.getProgressPercent(app, ids, 2));
    }
}
