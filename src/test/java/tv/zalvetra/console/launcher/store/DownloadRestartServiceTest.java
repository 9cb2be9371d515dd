/*
 * Checks that the restart service recovers a download whose queue entry was lost. The test writes
 * a version row for a package that wants a version downloaded while no download runs, starts the
 * service, and polls for up to 60 s until the row's installed version equals the wanted one.
 */
package tv.zalvetra.console.launcher.store;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.util.Pump;
import tv.zalvetra.console.util.SharedAppsUtils;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class DownloadRestartServiceTest {

    @Test
    public void interruptedDownloadsAreStartedAgainAndInstalled() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // a download whose queue entry was lost: a version is wanted, no download runs
        ContentValues v = new ContentValues();
        v.put("package_name", ApkDownloadReceiverTest.PKG);
        v.put("name", "Dungeon Hop");
        v.put("downloading_version", "5a2f19c8-dungeonhop-21");
        v.put("latest_version_size", 777);
        // The row marks a version as wanted through downloading_version and gives it a size, but
        // nothing is queued; this is the state the service must notice and start again.
        app.getContentResolver().insert(SharedAppsUtils.getVersionUri(ApkDownloadReceiverTest.PKG), v);

        app.startService(new Intent(app, DownloadRestartService.class));

        // Polling the installed_version column shows the download both ran and installed, not just
        // that it started.
        assertTrue(Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                return "5a2f19c8-dungeonhop-21".equals(ApkDownloadReceiverTest.versionColumn(app, "installed_version"));
            }
        }, 60000));
    }
}
