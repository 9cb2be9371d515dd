package tv.zalvetra.console.launcher.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertDialog;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.host.PackageManagerStandIn;
import tv.zalvetra.host.Settle;
import tv.zalvetra.stubs.StubData;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class MakeActivityTest {
    /**
     * Ten rounds of idling the main looper with 20 ms sleeps, then Settle.quiet(). An interrupt
     * here propagates and fails the test.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Settle.quiet();
    }

    /** Focuses the menu entry at the position, as moving the d-pad onto it does. */
    private static Fragment open(MakeActivity activity, int position) throws InterruptedException {
        // Focus, not a click, selects the entry. The fragment shown is read from
        // R.id.make_fragment only after settling.
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.make_menu);
        menu.getChildAt(position).requestFocus();
        settle();
        return activity.getFragmentManager().findFragmentById(R.id.make_fragment);
    }

    private static int tiles(Fragment fragment) {
        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.make_grid);
        // A hidden grid counts as zero tiles, whatever its adapter holds.
        return grid.getVisibility() == View.VISIBLE ? grid.getAdapter().getItemCount() : 0;
    }

    @Test
    public void introOnceThenTutorialsBuildsAndSoftware() throws Exception {
        // one game on the console
        Application app = RuntimeEnvironment.getApplication();
        PackageManagerStandIn.get(app).handle(new Intent("tv.zalvetra.INSTALL_PACKAGE")
                .setComponent(new ComponentName("tv.zalvetra.packagemanager", "tv.zalvetra.packagemanager.PackageManagerService"))
                .putExtra("package_file", Uri.fromFile(StubData.file("apks/tv.zalvetra.sample.skyracer-1.2.apk")).toString()));
        MakeActivity activity = Robolectric.buildActivity(MakeActivity.class).setup().get();
        settle();
        OuyaAlertDialog intro = (OuyaAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        intro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the intro must save the flag that the second launch at the end relies on.
        assertTrue(activity.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).getBoolean("make_launched", false));

        Fragment tutorials = open(activity, 0);
        assertTrue(tutorials instanceof TutorialsFragment);
        assertEquals(2, tiles(tutorials));

        Fragment builds = open(activity, 1);
        assertTrue(builds instanceof BuildsFragment);
        assertEquals(1, tiles(builds)); // the signed-in developer's one app

        Fragment software = open(activity, 2);
        assertTrue(software instanceof AppsFragment);
        // every launchable app, the new game among them
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The software tab's count must equal the launcher-category activities the package manager
        // reports, so a launchable app missing from the grid, or an extra tile, fails.
        assertEquals(app.getPackageManager().queryIntentActivities(launchable, 0).size(), tiles(software));
        assertTrue(tiles(software) > 0);

        // Resetting clears the last dialog seen, so the check below sees only what the second
        // launch shows.
        ShadowDialog.reset();
        Robolectric.buildActivity(MakeActivity.class).setup();
        // Passes when the second launch showed no dialog at all, or one that is not showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
