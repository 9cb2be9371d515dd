/*
 * Tests that a download queued for the console from outside is fetched, installed and announced.
 * The queue entry carries a package id, a source, a title and a version. The poller is started
 * from the launcher's main screen, and Pump runs the device until the game can be launched and a
 * dialog shows. The dialog's text, gathered by texts, must name the source and the game, and the
 * queue must be empty.
 */
package tv.zalvetra.console.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.stubs.Catalogue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class QueuedDownloadPollerTest {

    /**
     * Collects the text of every TextView below v, depth first and one per line, so the test can
     * search all of a dialog's text at once.
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void webQueuedGameIsDownloadedInstalledAndAnnounced() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Catalogue.get().queueDownload(new JSONObject().put("uuid", "tv.zalvetra.sample.starfleet")
                .put("source", "game-of-the-month").put("title", "Star Fleet Tactics").put("versionUuid", "e81c3b57-starfleet-11"));
        OuyaActivity screen = Robolectric.buildActivity(OuyaActivity.class).setup().get();

        QueuedDownloadPoller.getInstance(screen).start();

        assertTrue(Pump.until(DownloadApkTaskTest.installed(app, "tv.zalvetra.sample.starfleet"), 60000));
        assertTrue(Pump.until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        }, 60000));
        assertEquals(0, Catalogue.get().queuedCount());
        Dialog notice = ShadowDialog.getLatestDialog();
        String shown = texts(notice.getWindow().getDecorView());
        // The source is matched through its string resource, so the check follows any change to
        // that text.
        assertTrue(shown, shown.contains(app.getString(tv.zalvetra.console.R.string.queued_download_source_game_of_the_month)));
        assertTrue(shown, shown.contains("Star Fleet Tactics"));
    }
}
