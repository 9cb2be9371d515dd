/*
 * Checks that the application Robolectric builds is a LauncherApplication, that it answers the
 * "ouya_app_download_manager" service name with an AppDownloadManager, and that ApiSession reports
 * a login once the application has started.
 */
package tv.zalvetra.console.launcher;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.download.AppDownloadManager;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LauncherApplicationTest {
    @Test
    public void startsAndServesItsDownloadManager() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.getSystemService("ouya_app_download_manager") instanceof AppDownloadManager);
        // the session is set up for the console's signed-in account
        assertTrue(ApiSession.getInstance().isLoggedIn());
    }
}
