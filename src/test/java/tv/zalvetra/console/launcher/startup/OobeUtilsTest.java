/*
 * Covers OobeUtils' setup-status helpers against the status content provider and launcher_prefs.
 * isOobeComplete reads the device_provisioned value written through STATUS, and migrates an older
 * first_run preference into it. startOobe and logOut start the setup controller with an
 * override_starting_stage extra. Within a test the application's provider and preferences carry
 * over from call to call, so the order of writes matters.
 */
package tv.zalvetra.console.launcher.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class OobeUtilsTest {
    /**
     * Same status row the setup controller reads; provisioned writes device_provisioned here and
     * isOobeComplete reads it back.
     */
    private static final Uri STATUS = Uri.parse("content://tv.zalvetra.oobe.status.provider/values/status");

    private void provisioned(Context context, int value) {
        ContentValues v = new ContentValues();
        v.put("device_provisioned", value);
        context.getContentResolver().update(STATUS, v, null, null);
    }

    @Test
    public void completeFollowsTheSetupStatusAndMigratesTheOldFlag() {
        Application app = RuntimeEnvironment.getApplication();
        // With nothing written yet, the console counts as set up.
        assertTrue(OobeUtils.isOobeComplete(app));
        provisioned(app, 0);
        assertFalse(OobeUtils.isOobeComplete(app));

        // an older launcher's first_run=false means set up: it moves into the status provider
        app.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).edit().putBoolean("first_run", false).commit();
        // Although device_provisioned is 0, the legacy flag wins and is written into the provider.
        assertTrue(OobeUtils.isOobeComplete(app));
        // The legacy key is removed once migrated, so it is honoured only once.
        assertFalse(app.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).contains("first_run"));
        // A second call still answers true, now from the provider alone.
        assertTrue(OobeUtils.isOobeComplete(app));
    }

    @Test
    public void startOpensTheSetupControllerAtItsStage() {
        Application app = RuntimeEnvironment.getApplication();
        OobeUtils.startOobe(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("tv.zalvetra.oobe/tv.zalvetra.oobe.OOBEController", started.getComponent().flattenToString());
        // getIntExtra's default of 0 makes the assert fail if the extra is missing, since -1 is
        // expected.
        assertEquals(-1, started.getIntExtra("tv.zalvetra.oobe.override_starting_stage", 0));
    }

    @Test
    public void logOutRemovesTheAccountAndRestartsSetup() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OobeUtils.logOut(activity);
        // logOut removes the account and finishes the activity asynchronously, so this polls up to
        // 3000 times, 20 ms apart, idling the looper each round.
        for (int i = 0; i < 3000 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, AccountManager.get(activity).getAccountsByType(Host.ACCOUNT_TYPE).length);
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        // After log-out, setup restarts with stage 5 in the override extra.
        assertEquals(5, started.getIntExtra("tv.zalvetra.oobe.override_starting_stage", 0));
    }
}
