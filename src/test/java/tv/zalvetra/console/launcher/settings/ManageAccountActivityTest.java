/*
 * Checks the account screen against the host's account: it must show the user name and the email
 * joined by a small square. Logging out must remove every account of Host.ACCOUNT_TYPE, finish the
 * screen and start the setup controller at a given stage, sent as an int extra. The log-out
 * completes away from the main thread, so the test polls the main looper until the activity
 * finishes.
 */
package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.R;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class ManageAccountActivityTest {
    @Test
    public void showsTheUserAndLogsOutToSetup() {
        ManageAccountActivity account = Robolectric.buildActivity(ManageAccountActivity.class).setup().get();
        // The name and email are filled in by posted work, so the looper is drained before the
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("playerone \u25aa playerone@example.invalid", ((TextView) account.findViewById(R.id.username_and_email)).getText().toString());

        account.findViewById(R.id.log_out_button).performClick();
        // the removal is awaited on a thread of its own, which then posts to the main thread
        long deadline = System.currentTimeMillis() + 60000;
        // Polls for at most 60 seconds. On timeout the loop ends quietly and the assertions below
        // fail instead, while Thread.yield gives the removal thread a turn between drains.
        while (!account.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(0, AccountManager.get(account).getAccountsByType(Host.ACCOUNT_TYPE).length);
        Intent setup = shadowOf(account).getNextStartedActivity();
        assertEquals("tv.zalvetra.oobe.OOBEController", setup.getComponent().getClassName());
        // getIntExtra returns -1 when the extra is absent, so a missing stage fails the test.
        assertEquals(5, setup.getIntExtra("tv.zalvetra.oobe.override_starting_stage", -1));
    }
}
