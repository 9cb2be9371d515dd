/*
 * Tests StorageChangeService's handling of card broadcasts. The media helper sends a MEDIA_* or
 * related broadcast, runs the device for 300 ms and waits for it to settle. The tests then read
 * the download provider's mark-deleted flag, the version row's download id, the current and
 * previous storage status and the latest dialog. Pulling the card out while a download waits
 * cancels it, and an eject shows a dialog until the card is unmounted.
 */
package tv.zalvetra.console.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import tv.zalvetra.download.DownloadContract;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.host.Settle;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class StorageChangeServiceTest {
    static final String PKG = "tv.zalvetra.sample.starfleet";

    static Integer markDeleted(Application app) {
        Cursor c = app.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] {DownloadContract.MARK_DELETED},
                "package_name=?", new String[] {PKG}, null);
        try {
            // Null when the package has no download row or its flag is unset, otherwise the flag
            // of the first row.
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * What the system sends when the card changes: a MEDIA_* broadcast (on a device with the card's
     * file: path; Robolectric registers manifest receivers by action only, so here without it).
     */
    static void media(Application app, String action) throws Exception {
        app.sendBroadcast(new Intent(action));
        // Never true: this only runs the looper and started services for 300 ms so the broadcast
        // is handled before the caller checks.
        Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, 300);
        Settle.quiet();
    }

    @Test
    public void pullingTheCardOutCancelsItsDownloads() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Host.insertCard();
        // downloads wait (a game is running) while one is queued to the card
        app.sendBroadcast(new Intent("tv.zalvetra.download.ACTION_PAUSE_DOWNLOADS"));
        ContentValues v = new ContentValues();
        v.put("package_name", PKG);
        v.put("name", "Star Fleet Tactics");
        // The version row must exist first; the download id stored in it is checked again after
        // the removal.
        app.getContentResolver().insert(SharedAppsUtils.getVersionUri(PKG), v);
        AppsUtils.startAppDownload(app, PKG, "e81c3b57-starfleet-11", 781, null, true, System.currentTimeMillis(), null, null);
        assertNull(markDeleted(app));

        // The state is set before the broadcast so that anything reading external storage state
        // while handling it sees the bad removal.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_BAD_REMOVAL);
        media(app, Intent.ACTION_MEDIA_BAD_REMOVAL);

        assertTrue(Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                return Integer.valueOf(1).equals(markDeleted(app));
            }
        }, 60000));
        assertEquals("unmounted", StorageChangeService.getStorageStatus(app));
        Cursor c = app.getContentResolver().query(SharedAppsUtils.getVersionUri(PKG), new String[] {"download_id"}, null, null, null);
        assertTrue(c.moveToFirst());
        // The download id is cleared from the version row, not only flagged in the download
        // provider.
        assertTrue(c.isNull(0));
        c.close();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
    }

    @Test
    public void ejectShowsProgressUntilTheCardIsUnmounted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        media(app, Intent.ACTION_MEDIA_EJECT);
        Dialog eject = ShadowDialog.getLatestDialog();
        assertTrue(eject.isShowing());
        media(app, Intent.ACTION_MEDIA_UNMOUNTED);

        // The eject dialog closes once the unmounted broadcast is handled.
        assertTrue(!eject.isShowing());
        assertEquals("unmounted", StorageChangeService.getStorageStatus(app));
        media(app, Intent.ACTION_MEDIA_MOUNTED);
        // Right after MEDIA_MOUNTED it is the previous status that reads mounted; the current one
        // is checked only after the scan broadcasts below.
        assertEquals("mounted", StorageChangeService.getPreviousStorageStatus(app));
        // the system then scans the card for apps, and the card counts as mounted afterwards
        media(app, "android.intent.action.CHECKING_EXTERNAL_APPLICATIONS");
        media(app, Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        assertEquals("mounted", StorageChangeService.getStorageStatus(app));
    }
}
