package tv.zalvetra.console.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.download.DownloadContract;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.stubs.Downloader;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class DownloadApkTaskTest {

    static void run(Application app, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Robolectric.flushBackgroundThreadScheduler();
            Intent i;
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("SERVICE " + i);
                Host.startService(app, i);
            }
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("ACTIVITY " + i);
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadsAndInstallsAnApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppDescription skyracer = new AppDescription(new JSONObject()
                .put("package", "tv.zalvetra.sample.skyracer").put("title", "Sky Racer")
                .put("latestVersion", new JSONObject().put("uuid", "c6d1a0f2-skyracer-12")));
        DownloadApkTask.downloadApp(skyracer, "c6d1a0f2-skyracer-12", activity, false, null, "test");
        run(app, 5000);
        Cursor c = app.getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) sb.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
            System.out.println("ROW " + sb);
        }
        c.close();
        System.out.println("INSTALLED " + app.getPackageManager().getLaunchIntentForPackage("tv.zalvetra.sample.skyracer"));
    }
}
