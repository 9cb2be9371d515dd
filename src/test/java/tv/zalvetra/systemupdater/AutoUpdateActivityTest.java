/*
 * Tests of the system updater. AutoUpdateActivity counts down five minutes before applying a
 * waiting update, can be cancelled unless the update is required, and shows update_problem when
 * the MD5 check or the apply fails; AutoUpdateService starts a download for a newer update.
 * waiting() sets the scene with an empty ".partial" file beside the cached update path and a
 * record holding the stated MD5 in the update preferences provider. Host.updater records the files
 * it applied, and idleUntilApplied pumps until that record is not empty.
 */
package tv.zalvetra.systemupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.SystemUpdateUtils;
import tv.zalvetra.console.util.UpdatePreferencesUris;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class AutoUpdateActivityTest {
    /**
     * The passing tests pair this MD5 with the empty file, while the mismatch test states a
     * different one and is refused.
     */
    private static final String EMPTY_MD5 = "d41d8cd98f00b204e9800998ecf8427e";

    private static void idleUntilApplied() throws InterruptedException {
        // The loop runs up to 3000 rounds of 100 ms looper time plus 20 ms real sleep, about 60 s
        // of wall time. It returns quietly if nothing was applied, and the callers' assertions
        // decide.
        for (int i = 0; i < 3000 && Host.updater.applied().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The update the updater fetched: its (empty) file on the cache partition, the MD5 it states in its record. */
    private static void waiting(ContentValues record, String md5) throws Exception {
        // Opening and closing the stream leaves an empty file, so the MD5 check is made on zero
        // bytes.
        new FileOutputStream(SystemUpdateUtils.cachedFile + ".partial").close();
        record.put("download_md5", md5);
        RuntimeEnvironment.getApplication().getContentResolver().insert(UpdatePreferencesUris.PREFERENCES_URI, record);
    }

    @Test
    public void countsDownFiveMinutesThenAppliesTheWaitingUpdate() throws Exception {
        waiting(new ContentValues(), EMPTY_MD5);
        AutoUpdateActivity activity = Robolectric.buildActivity(AutoUpdateActivity.class).setup().get();
        TextView text = (TextView) activity.findViewById(R.id.text);
        // One second has already been counted at setup, so the text starts at 4 minutes and 59
        // seconds.
        assertEquals(activity.getString(R.string.update_waiting_message) + " 4 minutes and 59 seconds.", text.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel).getVisibility());

        // five minutes on (background work of the device may shift the ticks by a few seconds)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));
        assertTrue(text.getText().toString().endsWith(" seconds."));
        // After 290 s about 9 s remain. Stepping one second at a time, up to 20, lets the
        // countdown end even if its ticks have shifted.
        for (int i = 0; i < 20 && activity.countdownActive; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(activity.getString(R.string.update_copy_message), text.getText().toString());
        idleUntilApplied();
        // Exactly one file, the cached update path, is handed to the updater.
        assertEquals(Collections.singletonList(SystemUpdateUtils.cachedFile), Host.updater.applied());
    }

    @Test
    public void cancelStopsTheCountdown() throws Exception {
        waiting(new ContentValues(), EMPTY_MD5);
        AutoUpdateActivity activity = Robolectric.buildActivity(AutoUpdateActivity.class).setup().get();
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());

        // The looper is idled 310 s, past the end of the countdown, and still the copy step is
        // never reached and nothing is applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(310));
        assertFalse(activity.getString(R.string.update_copy_message).equals(((TextView) activity.findViewById(R.id.text)).getText().toString()));
        assertTrue(Host.updater.applied().isEmpty());
    }

    @Test
    public void aFailedApplyShowsTheProblem() throws Exception {
        // the checked update file is gone from the cache partition: the updater refuses it
        waiting(new ContentValues(), EMPTY_MD5);
        AutoUpdateActivity activity = Robolectric.buildActivity(AutoUpdateActivity.class).setup().get();
        // With the cached file deleted, OK starts the apply at once without the countdown, and the
        // updater refuses it.
        new File(SystemUpdateUtils.cachedFile).delete();
        activity.findViewById(R.id.ok).performClick();
        idleUntilApplied();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.update_problem), ((TextView) activity.findViewById(R.id.text)).getText().toString());
        // After a failure the cancel button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void theServiceStartsDownloadingANewerUpdate() throws Exception {
        // The device is reported as 0.9.0, so the service is expected to treat the offered update
        // as newer.
        ShadowSystemProperties.override("ro.ouya.version", "0.9.0");
        Application app = RuntimeEnvironment.getApplication();
        // startCommand is called with flags 0 and start id 1.
        Robolectric.buildService(AutoUpdateService.class, new Intent(app, AutoUpdateService.class)).create().startCommand(0, 1);
        // The download is started off the main thread, so the test polls up to 3000 rounds until
        // the id appears in the "AutoUpdate" preferences.
        for (int i = 0; i < 3000 && !app.getSharedPreferences("AutoUpdate", Context.MODE_PRIVATE).contains("autoupdate_download_id"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        long id = app.getSharedPreferences("AutoUpdate", Context.MODE_PRIVATE).getLong("autoupdate_download_id", 0);
        assertTrue(id != 0);
        // SystemUpdateUtils reads back the same download id the service stored.
        assertEquals(Long.valueOf(id), SystemUpdateUtils.getDownloadId(app));
    }

    @Test
    public void aRequiredUpdateCannotBeCancelled() throws Exception {
        // the download under way is of a required update
        ContentValues required = new ContentValues();
        // With is_required_update set, the cancel button is gone from the start.
        required.put("is_required_update", true);
        waiting(required, EMPTY_MD5);
        AutoUpdateActivity activity = Robolectric.buildActivity(AutoUpdateActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void aWaitingUpdateFailingItsMd5ShowsTheProblem() throws Exception {
        // A stated MD5 that does not match the empty file shows update_problem at setup, and OK
        // then finishes without applying anything.
        waiting(new ContentValues(), "0123456789abcdef0123456789abcdef");
        AutoUpdateActivity activity = Robolectric.buildActivity(AutoUpdateActivity.class).setup().get();
        assertEquals(activity.getString(R.string.update_problem), ((TextView) activity.findViewById(R.id.text)).getText().toString());
        activity.findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(Host.updater.applied().isEmpty());
    }
}
