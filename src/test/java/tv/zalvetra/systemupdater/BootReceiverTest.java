/*
 * Sends BOOT_COMPLETED and checks two results. Boot handling must store boot_timestamp in the
 * AutoUpdate preferences. It must also clear downloading_version in the bundle provider for a
 * package that is not installed, while keeping it for tv.zalvetra. row seeds that provider and
 * downloading reads from it. downloading returns the text (no row) when a package has no row, so a
 * null result means the row stayed and only its column was cleared.
 */
package tv.zalvetra.systemupdater;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.common.provider.bundle.BundleContract;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class BootReceiverTest {
    private static void row(Context context, String pkg, String downloadingVersion) {
        ContentValues v = new ContentValues();
        v.put("package_name", pkg);
        v.put("downloading_version", downloadingVersion);
        context.getContentResolver().insert(BundleContract.CONTENT_URI, v);
    }

    private static String downloading(Context context, String pkg) {
        Cursor c = context.getContentResolver().query(BundleContract.CONTENT_URI, new String[] {"downloading_version"},
                "package_name=?", new String[] {pkg}, null);
        try {
            return c.moveToFirst() ? c.getString(0) : "(no row)";
        } finally {
            c.close();
        }
    }

    @Test
    public void bootRecordsItsTimeAndDropsStaleDownloadsOfAbsentApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        row(app, "tv.zalvetra.sample.gone", "1.0");
        row(app, "tv.zalvetra", "2.0"); // installed on the console

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast; the test then waits for the rest of the
        // work on AsyncTask's pool.
        shadowOf(Looper.getMainLooper()).idle();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Sleeps at least 5 rounds of 20 ms so the work has time to be queued at all. It then
        // continues until the pool has no active or queued task, up to 3000 rounds, about 60 s.
        for (int i = 0; i < 3000 && (i < 5 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(20);
        }

        assertTrue(app.getSharedPreferences("AutoUpdate", Context.MODE_PRIVATE).getLong("boot_timestamp", 0) > 0);
        assertNull(downloading(app, "tv.zalvetra.sample.gone"));
        assertNotNull(downloading(app, "tv.zalvetra"));
    }
}
