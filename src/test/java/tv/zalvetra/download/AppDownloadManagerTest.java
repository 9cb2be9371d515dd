/*
 * Exercises the launcher's download manager, fetched from the application by the service name
 * ouya_app_download_manager. The first test pauses downloads and enqueues three requests, then
 * checks count, positions, moveToFront, restart and remove. The second lowers the download limit
 * to 1 through system properties and expects the second start to be refused with code 100001. Ids
 * from enqueue carry the high bit and are negative; position calls take the row id that
 * clearHighBit gives. Between steps, Pump.until is called with an always-true condition and a
 * limit of 0, so the step waits on nothing but the pumping itself.
 */
package tv.zalvetra.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.util.AppsUtils;
import tv.zalvetra.console.util.Pump;
import tv.zalvetra.host.HostApplication;

/** The queue rules of the launcher's download manager, as the framework's download provider keeps the rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class AppDownloadManagerTest {

    @Test
    public void queueOrderMoveToFrontAndRemoval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager2 dm = (DownloadManager2) app.getSystemService("ouya_app_download_manager");
        // a game is running: downloads wait
        app.sendBroadcast(new Intent("tv.zalvetra.download.ACTION_PAUSE_DOWNLOADS"));
        // Lets the pause broadcast be handled before anything is enqueued, so all three requests
        // stay in the queue and count gives 3.
        Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        }, 0);
        long a = dm.enqueue(dm.createRequest("tv.zalvetra.sample.skyracer", "c6d1a0f2-skyracer-12", DownloadCategory.Application));
        long b = dm.enqueue(dm.createRequest("tv.zalvetra.sample.starfleet", "e81c3b57-starfleet-11", DownloadCategory.Application));
        long c = dm.enqueue(dm.createRequest("tv.zalvetra.sample.dungeonhop", "5a2f19c8-dungeonhop-21", DownloadCategory.Application));

        // The enqueue id has its high bit set, which makes it negative; isActive takes that id as
        // it is.
        assertTrue(a < 0);
        assertTrue(dm.isActive(a));
        assertEquals(3, dm.count());
        // getPosition and moveToFront work on row ids, so the high bit is cleared first. c was
        // enqueued last, so it starts at position 2 of 0 to 2.
        long rowC = AppDownloadManager.clearHighBit(c);
        assertEquals(2, dm.getPosition(rowC));
        // Moving c to the front puts it at 0, and a, which was at 0, is pushed to 1.
        dm.moveToFront(rowC);
        assertEquals(0, dm.getPosition(rowC));
        assertEquals(1, dm.getPosition(AppDownloadManager.clearHighBit(a)));

        // a download given up on (deactivated) leaves the queue
        dm.restart(b);
        // The pump lets the restart of b take effect before count is read, so the count drops from
        // 3 to 2.
        assertTrue(Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        }, 0));
        assertEquals(2, dm.count());
        // remove accepts the id as enqueue gave it and reports 1 for the single download it
        // removes.
        assertEquals(1, dm.remove(a));
    }

    /** With the configured number of downloads under way, a further one is refused with the limit error and not queued. */
    @Test
    public void downloadLimit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both property names are set to 1. The finally block clears them, so later tests in the
        // same JVM do not see the lowered limit.
        System.setProperty("OUYA_MAX_DOWNLOADS", "1");
        System.setProperty("OE_MAX_DOWNLOADS", "1");
        try {
            // Paused, so the first download stays queued and keeps the count at the limit when the
            // second one starts.
            app.sendBroadcast(new Intent("tv.zalvetra.download.ACTION_PAUSE_DOWNLOADS"));
            final java.util.List<Integer> errors = new java.util.ArrayList<Integer>();
            ResultCallback cb = new ResultCallback() {
                public void onSuccess(Object result) {
                }

                public void onError(int code, String message, android.os.Bundle data) {
                    errors.add(code);
                }

                public void onComplete() {
                }
            };
            // Each package gets a version row with its name before its download starts.
            for (String pkg : new String[] {"tv.zalvetra.sample.skyracer", "tv.zalvetra.sample.starfleet"}) {
                android.content.ContentValues v = new android.content.ContentValues();
                v.put("name", pkg);
                app.getContentResolver().insert(tv.zalvetra.console.util.SharedAppsUtils.getVersionUri(pkg), v);
            }
            // The first start fits under the limit of 1 and reports no error.
            AppsUtils.startAppDownload(app, "tv.zalvetra.sample.skyracer", "c6d1a0f2-skyracer-12", 771, null, false, 0, cb, null);
            // The second start finds one download already counted against the limit of 1 and
            // reports through cb.onError.
            AppsUtils.startAppDownload(app, "tv.zalvetra.sample.starfleet", "e81c3b57-starfleet-11", 781, null, false, 0, cb, null);

            // The list is read at once, with no pumping, so the refusal must reach the callback
            // before startAppDownload returns.
            assertEquals(java.util.Arrays.asList(100001), errors);
            DownloadManager2 dm = (DownloadManager2) app.getSystemService("ouya_app_download_manager");
            // Count 1: the refused download was not queued.
            assertEquals(1, dm.count());
        } finally {
            System.clearProperty("OUYA_MAX_DOWNLOADS");
            System.clearProperty("OE_MAX_DOWNLOADS");
        }
    }
}
