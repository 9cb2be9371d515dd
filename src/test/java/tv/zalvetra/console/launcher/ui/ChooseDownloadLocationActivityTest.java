/*
 * Drives the download-location chooser that appears when a download is asked for while a card is
 * inserted. The chooser helper starts a download through DownloadApkTask, catches the activity the
 * launcher starts through Pump and builds it. Each test then acts on the chooser's dialog and
 * reads the download provider: picking the card must lead to a file under external storage, and
 * cancelling must leave no download row at all.
 */
package tv.zalvetra.console.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.util.DownloadApkTask;
import tv.zalvetra.console.util.Pump;
import tv.zalvetra.download.DownloadContract;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class ChooseDownloadLocationActivityTest {

    /** Asks for a download of Pixel Paint with a card inserted; returns the chooser the launcher starts. */
    static Activity chooser() throws Exception {
        // A card must be present before the download is asked for, since the chooser is expected
        // only then.
        Host.insertCard();
        // Pump.activities is static and shared by every test, so it is emptied here to make index
        // 0 the activity this download starts.
        Pump.activities.clear();
        Activity details = Robolectric.buildActivity(Activity.class).setup().get();
        AppDescription app = new AppDescription(new JSONObject().put("package", "tv.zalvetra.sample.pixelpaint")
                .put("title", "Pixel Paint").put("latestVersion", new JSONObject().put("uuid", "7d40aa13-pixelpaint-09")));
        DownloadApkTask.downloadApp(app, "7d40aa13-pixelpaint-09", details, false, null, "test");
        Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                return !Pump.activities.isEmpty();
            }
        }, 60000);
        // If the wait timed out the list is still empty and get(0) throws, failing the test at
        // this point.
        Intent started = Pump.activities.get(0);
        assertEquals(ChooseDownloadLocationActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ChooseDownloadLocationActivity.class, started).setup().get();
    }

    static String destination(Application app) {
        android.database.Cursor c = app.getContentResolver().query(DownloadContract.CONTENT_URI,
                new String[] {DownloadContract.OUYA_LOCAL_FILENAME, DownloadContract.CONTROL}, "package_name=?",
                new String[] {"tv.zalvetra.sample.pixelpaint"}, null);
        try {
            // Returns the local file name only when the first row's control column reads 4;
            // callers poll on this value, so null means not there yet.
            return c.moveToFirst() && c.getInt(1) == 4 ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void choosingTheCardDownloadsToTheCard() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Activity chooser = chooser();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.external_button).performClick();

        assertTrue(chooser.isFinishing());
        assertTrue(Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                return destination(app) != null;
            }
        }, 60000));
        // Both sides are made canonical so that links or relative parts in either path cannot
        // break the prefix check.
        String file = new File(destination(app)).getCanonicalPath();
        assertTrue(file, file.startsWith(Environment.getExternalStorageDirectory().getCanonicalPath()));
    }

    @Test
    public void cancellingTheChooserStartsNoDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity chooser = chooser();

        ShadowDialog.getLatestDialog().cancel();

        // The condition is never true, so this just runs the looper and started services for a
        // full second, giving any download the cancel might still start time to appear.
        Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, 1000);
        assertTrue(chooser.isFinishing());
        android.database.Cursor c = app.getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
