/*
 * Tests how AppsUtils.launchApp starts an installed game. A game is installed by handing an
 * install intent with an APK file to the host's package manager, then launched from a plain
 * activity. With the guide-button tutorial already seen, the launch starts the game at once,
 * broadcasts the pause and launch actions and counts one launch. Without it, a tutorial dialog
 * comes first and the game starts only after GuideActivity has been opened. A package with no
 * launcher activity is refused.
 */
package tv.zalvetra.console.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.guide.GuideActivity;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.host.PackageManagerStandIn;
import tv.zalvetra.stubs.StubData;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class AppsUtilsTest {
    static final String PKG = "tv.zalvetra.sample.puzzlegarden";

    static AppDescription installedGame(Application app) {
        // The APK file name is built from the package and version 1.0; installing goes through
        // this intent, not the AppDescription, whose extra map stays empty.
        PackageManagerStandIn.get(app).handle(new Intent("tv.zalvetra.intent.action.INSTALL_PACKAGE").putExtra("package_name", PKG)
                .putExtra("package_file", Uri.fromFile(StubData.file("apks/" + PKG + "-1.0.apk")).toString()));
        return new AppDescription(PKG, "Puzzle Garden", new HashMap<String, Object>());
    }

    static boolean sent(Application app, String action) {
        // Searches every broadcast sent since the test began, so order and repeats don't matter;
        // it returns true as soon as one has the action.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchPausesDownloadsRecordsAndStartsTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDescription game = installedGame(app);
        // Marks the tutorial as seen so the launch goes straight to the game; the next test leaves
        // it unset and relies on the dialog showing.
        AppsUtils.setDoubleTapShown(app, true);
        Activity play = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(AppsUtils.launchApp(play, game));

        Intent started = shadowOf(play).getNextStartedActivity();
        assertEquals(PKG, started.getComponent().getPackageName());
        assertTrue(sent(app, "tv.zalvetra.download.ACTION_PAUSE_DOWNLOADS"));
        assertTrue(sent(app, "tv.zalvetra.console.util.APP_LAUNCH"));
        Cursor c = app.getContentResolver().query(SharedAppsUtils.getVersionUri(PKG), new String[] {"launch_count"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void firstLaunchTeachesTheGuideButtonThenStartsTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDescription game = installedGame(app);
        Activity play = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(AppsUtils.launchApp(play, game));
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        // launchApp has already returned true although nothing was started; the game's start waits
        // until the tutorial is passed.
        assertNull(shadowOf(play).getNextStartedActivity());

        // the user presses the guide button as taught: the guide opens, hands over and closes at once
        Intent guide = new Intent(app, GuideActivity.class).putExtra("from", new ComponentName(app, Activity.class));
        // Creating GuideActivity with a from component is enough: it finishes during create, after
        // which the tutorial is gone and the game's start is the next started activity.
        assertTrue(Robolectric.buildActivity(GuideActivity.class, guide).create().get().isFinishing());

        assertTrue(!tutorial.isShowing());
        Intent started = shadowOf(play).getNextStartedActivity();
        assertEquals(PKG, started.getComponent().getPackageName());
    }

    @Test
    public void anAppWithoutLauncherActivityIsNotLaunched() throws Exception {
        Activity play = Robolectric.buildActivity(Activity.class).setup().get();

        // Nothing installs this package, so there is no launch intent for it and launchApp returns
        // false without starting anything.
        assertTrue(!AppsUtils.launchApp(play, new AppDescription("tv.zalvetra.sample.absent", "Absent", new HashMap<String, Object>())));
        assertNull(shadowOf(play).getNextStartedActivity());
    }
}
