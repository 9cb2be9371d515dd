package tv.zalvetra.console.launcher.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.ui.OuyaAlertDialog;
import tv.zalvetra.console.util.Pump;
import tv.zalvetra.console.util.SharedAppsUtils;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.host.PackageManagerStandIn;
import tv.zalvetra.stubs.StubData;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class UninstallDialogFragmentTest {
    static final String PKG = "tv.zalvetra.sample.skyracer";

    static void install(Application app) {
        PackageManagerStandIn.get(app).handle(new Intent("tv.zalvetra.intent.action.INSTALL_PACKAGE")
                .setComponent(new ComponentName("tv.zalvetra.packagemanager", "tv.zalvetra.packagemanager.PackageManagerService"))
                .putExtra("package_name", PKG).putExtra("package_version", "c6d1a0f2-skyracer-12")
                .putExtra("package_file", Uri.fromFile(StubData.file("apks/" + PKG + "-1.2.apk")).toString()));
    }

    /**
     * Returns true once getPackageInfo no longer finds the package. The tests use it as the
     * condition they poll for.
     */
    static Callable<Boolean> removed(final Application app) {
        return new Callable<Boolean>() {
            public Boolean call() {
                try {
                    app.getPackageManager().getPackageInfo(PKG, 0);
                    return false;
                } catch (PackageManager.NameNotFoundException e) {
                    return true;
                }
            }
        };
    }

    @Test
    public void confirmingUninstallsTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app);
        Activity details = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] dismissedWithout = new boolean[1];

        UninstallDialogFragment.newInstance(PKG, true, false, new Runnable() {
            public void run() {
                dismissedWithout[0] = true;
            }
        }).show(details.getFragmentManager(), "dialog");
        // The result is ignored: the package is still installed, so this only runs pending work
        // for a short spell so the dialog is showing before its button is clicked.
        Pump.until(removed(app), 200);
        ((OuyaAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Pump.until(removed(app), 60000));
        // The runnable passed to newInstance must not run when the user confirms; it stays false
        // here.
        assertFalse(dismissedWithout[0]);
    }

    @Test
    public void confirmingAfterTheScreenIsRecreatedStillUninstallsTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app);
        ActivityController<Activity> details = Robolectric.buildActivity(Activity.class).setup();
        UninstallDialogFragment.newInstance(PKG, true, false, new Runnable() {
            public void run() {
            }
        }).show(details.get().getFragmentManager(), "dialog");
        Pump.until(removed(app), 200);
        // Recreating the activity rebuilds the fragment's dialog, so the dialog clicked below is
        // the restored one and not the original.
        details.recreate();
        Pump.until(removed(app), 200);
        ((OuyaAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Pump.until(removed(app), 60000));
    }

    @Test
    public void bootRemovesAGameLeftHalfInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app);
        ContentValues installing = new ContentValues();
        installing.put("installing_version", "c6d1a0f2-skyracer-12");
        // Writing installing_version for an installed package makes it look half installed, which
        // is what the boot broadcast must clean up.
        app.getContentResolver().insert(SharedAppsUtils.getVersionUri(PKG), installing);
        // The property is set only around the broadcast and cleared in finally, so a failing
        // assert does not leave it set for later tests.
        System.setProperty("DEBUG", "1");
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

            assertTrue(Pump.until(removed(app), 60000));
        } finally {
            System.clearProperty("DEBUG");
        }
        Cursor c = app.getContentResolver().query(SharedAppsUtils.getVersionUri(PKG), new String[] {"installed_version"}, null, null, null);
        // An empty cursor counts as null too, so the test passes whether the row was removed or
        // its installed_version was cleared.
        assertNull(c.moveToFirst() ? c.getString(0) : null);
        c.close();
    }
}
