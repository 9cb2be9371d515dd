/*
 * Tests the APK download paths end to end: a single app from its description, the no-space refusal
 * from the details screen, and a bundle. Each test starts the download and lets Pump run the
 * device until the packages have launch intents or a dialog appears. It then reads the download
 * provider through the downloads helper to check how many rows each package got and what they
 * hold.
 */
package tv.zalvetra.console.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.NoSpaceDialog;
import tv.zalvetra.console.launcher.store.DetailsActivity;
import tv.zalvetra.download.DownloadContract;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class DownloadApkTaskTest {

    /** The download rows of a package: {control, local file, total size}. */
    static List<String[]> downloads(Context context, String packageName) {
        List<String[]> rows = new ArrayList<String[]>();
        // Every column is read as a string, so control and size are compared as text, for example
        // "4" and "771".
        Cursor c = context.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] {DownloadContract.CONTROL,
                DownloadContract.OUYA_LOCAL_FILENAME, DownloadContract.OUYA_TOTAL_SIZE}, "package_name=?", new String[] {packageName}, null);
        // moveToNext from before the first row visits each row once; no rows gives an empty list.
        while (c.moveToNext()) {
            rows.add(new String[] {c.getString(0), c.getString(1), c.getString(2)});
        }
        c.close();
        return rows;
    }

    static Callable<Boolean> installed(final Context context, final String... packages) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // True only once every package has a launch intent; with no packages given it is
                // true at once.
                for (String p : packages) {
                    if (context.getPackageManager().getLaunchIntentForPackage(p) == null) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    @Test
    public void downloadAppFetchesTheApkOfTheVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppDescription skyracer = new AppDescription(new JSONObject()
                .put("package", "tv.zalvetra.sample.skyracer").put("title", "Sky Racer")
                .put("latestVersion", new JSONObject().put("uuid", "c6d1a0f2-skyracer-12")));

        DownloadApkTask.downloadApp(skyracer, "c6d1a0f2-skyracer-12", activity, false, null, "test");

        // The download counts as done once the package can be launched.
        assertTrue(Pump.until(installed(app, "tv.zalvetra.sample.skyracer"), 60000));
        List<String[]> rows = downloads(app, "tv.zalvetra.sample.skyracer");
        assertEquals(1, rows.size());
        assertEquals("4", rows.get(0)[0]);
        // The file on disk is 771 bytes and the recorded total is "771", so the whole APK was
        // written.
        assertEquals(771L, new File(rows.get(0)[1]).length());
        assertEquals("771", rows.get(0)[2]);
    }

    /** Neither disk has room for twice the APK: the no-space dialog, and no download. */
    @Test
    public void aDownloadWithNoRoomShowsTheNoSpaceDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Free and available blocks are zero on both volumes, so there is no room whatever the
        // block counts are.
        ShadowStatFs.registerStats(android.os.OuyaEnvironment.getInternalStorageDirectory(), 2097152, 0, 0);
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 4194304, 0, 0);
        final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ouya://launcher/details?app=tv.zalvetra.sample.skyracer"))).setup().get();
        // The details screen fills in after it starts, so the download button is clicked only once
        // it is shown.
        Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                return details.findViewById(tv.zalvetra.console.R.id.details_download).isShown();
            }
        }, 60000);

        details.findViewById(tv.zalvetra.console.R.id.details_download).performClick();

        assertTrue(Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                // The refusal is recognised by a NoSpaceDialog under the fragment tag dialog.
                return details.getFragmentManager().findFragmentByTag("dialog") instanceof NoSpaceDialog;
            }
        }, 60000));
        assertEquals(0, downloads(app, "tv.zalvetra.sample.skyracer").size());
    }

    @Test
    public void bundleDownloadFetchesEveryAppOfTheBundle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        new DownloadBundleTask("bundle-family-fun", app, "test").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        assertTrue(Pump.until(installed(app, "tv.zalvetra.sample.puzzlegarden", "tv.zalvetra.sample.skyracer"), 60000));
        // One row per package: a bundle must not download any of its apps twice.
        assertEquals(1, downloads(app, "tv.zalvetra.sample.puzzlegarden").size());
        assertEquals(1, downloads(app, "tv.zalvetra.sample.skyracer").size());
    }
}
