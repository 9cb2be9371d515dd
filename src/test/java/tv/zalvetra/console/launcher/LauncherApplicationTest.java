package tv.zalvetra.console.launcher;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.zalvetra.download.AppDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class LauncherApplicationTest {
    @Test
    public void startsAndServesItsDownloadManager() {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.getSystemService("ouya_app_download_manager") instanceof AppDownloadManager);
    }
}
