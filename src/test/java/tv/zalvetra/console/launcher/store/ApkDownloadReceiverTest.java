/*
 * Follows a game from the store's download request to its install, through the download and
 * package-manager stubs. startDownload writes the package row served at SharedAppsUtils' version
 * URI, then asks AppsUtils to download a version. Pump.until polls a condition for up to 60
 * seconds while background work runs. Success must fill installed_version, make the package
 * launchable, clear download_id and flag the download row deleted. A missing version must
 * broadcast APP_DOWNLOAD_ABORTED, clear downloading_version and post one notification. The last
 * test hands AppInstallTask a mismatched APK to check that install results are matched by package
 * name.
 */
package tv.zalvetra.console.launcher.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.AppInstallTask;
import tv.zalvetra.console.util.AppsUtils;
import tv.zalvetra.console.util.Pump;
import tv.zalvetra.console.util.SharedAppsUtils;
import tv.zalvetra.download.DownloadContract;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class ApkDownloadReceiverTest {
    static final String PKG = "tv.zalvetra.sample.dungeonhop";

    /**
     * Reads one column of the package's version row, giving null when the row is absent or the
     * column is empty; the cursor is always closed.
     */
    static String versionColumn(Context context, String column) {
        Cursor c = context.getContentResolver().query(SharedAppsUtils.getVersionUri(PKG), new String[] {column}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** The package's record as the store writes it before a download, then the download as AppsUtils starts it. */
    static void startDownload(Application app, String version) {
        // Only the name and package are written; the version columns are filled in by the download
        // flow.
        ContentValues v = new ContentValues();
        v.put("package_name", PKG);
        v.put("name", "Dungeon Hop");
        app.getContentResolver().insert(SharedAppsUtils.getVersionUri(PKG), v);
        AppsUtils.startAppDownload(app, PKG, version, 777, "Everyone", false, System.currentTimeMillis(), null, null);
    }

    @Test
    public void completedDownloadIsInstalledAndItsRecordRemoved() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        startDownload(app, "5a2f19c8-dungeonhop-21");

        // Succeeds once installed_version holds the requested version; Pump.until gives false
        // after 60000 ms, which fails the assert.
        assertTrue(Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                return "5a2f19c8-dungeonhop-21".equals(versionColumn(app, "installed_version"));
            }
        }, 60000));
        assertTrue(app.getPackageManager().getLaunchIntentForPackage(PKG) != null);
        assertNull(versionColumn(app, "download_id"));
        // The download's own row is kept but flagged with MARK_DELETED set to 1.
        Cursor c = app.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] {DownloadContract.MARK_DELETED},
                "package_name=?", new String[] {PKG}, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void failedDownloadIsReportedAndCleared() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final List<Intent> aborted = new ArrayList<Intent>();
        // Registered before the download starts so the abort broadcast cannot be missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                aborted.add(intent);
            }
        }, new IntentFilter("tv.zalvetra.console.util.APP_DOWNLOAD_ABORTED"));

        startDownload(app, "no-such-version");

        assertTrue(Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                return !aborted.isEmpty();
            }
        }, 60000));
        assertEquals(PKG, aborted.get(0).getStringExtra("package_name"));
        // The failure code must be 404; the default of 0 makes a missing extra fail the assert.
        assertEquals(404, aborted.get(0).getIntExtra("failure_code", 0));
        assertNull(versionColumn(app, "downloading_version"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification reports the failed download.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertTrue(app.getPackageManager().getLaunchIntentForPackage(PKG) == null);
    }

    /** The package manager's answer goes to the task of its package: another package's result is passed over; a refused APK is reported and its install mark cleared. */
    @Test
    public void installResultIsRoutedByPackage() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ContentValues v = new ContentValues();
        v.put("package_name", PKG);
        app.getContentResolver().insert(SharedAppsUtils.getVersionUri(PKG), v);
        // the file is another game's APK: the package manager refuses it for this package
        String wrong = tv.zalvetra.stubs.StubData.file("apks/tv.zalvetra.sample.skyracer-1.2.apk").getPath();
        new AppInstallTask(app, wrong, "Dungeon Hop", PKG, "5a2f19c8-dungeonhop-21", "Everyone", null, false).execute();
        Intent install = null;
        // AppInstallTask works in the background before starting the install service; this polls
        // up to 6000 times, 10 ms apart, skipping other started services until one with the
        // INSTALL_PACKAGE action appears.
        for (int i = 0; i < 6000 && (install == null || !"tv.zalvetra.intent.action.INSTALL_PACKAGE".equals(install.getAction())); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
            install = shadowOf(app).getNextStartedService();
        }
        // A failure for another package must leave this package's installing_version in place.
        app.sendBroadcast(new Intent("tv.zalvetra.PACKAGE_INSTALL_FAILED").putExtra("package_name", "tv.zalvetra.sample.other"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("5a2f19c8-dungeonhop-21", versionColumn(app, "installing_version"));
        // Only now is the captured install intent run, so the package manager refuses the wrong
        // APK and reports the failure for this package.
        Host.startService(app, install);

        assertTrue(Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        }, 60000));
        // The refusal clears installing_version and shows a toast naming the game.
        assertNull(versionColumn(app, "installing_version"));
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(app.getString(R.string.toast_install_failed_message) + "Dungeon Hop", toast.getText().toString());
        assertTrue(app.getPackageManager().getLaunchIntentForPackage(PKG) == null);
    }
}
