/*
 * Tests the manage menu: each entry must start its own screen, whether reached by a click or by
 * remote keys. The account entry first checks for a signed-in account: with the host's account
 * present it starts ManageAccountActivity, and once the account is removed it starts nothing and
 * shows a dialog instead. Started intents come from the activity shadow's queue, one per
 * getNextStartedActivity call, so each check takes the intent that the action just before it
 * produced.
 */
package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.startup.NetworkSetupActivity;
import tv.zalvetra.console.util.IdResources;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class ManageActivityTest {
    @Test
    public void accountEntryChecksTheSessionThenOpensTheAccountScreen() {
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        manage.findViewById(R.id.manage_account_button).performClick();
        // The session check finishes through the main looper, so the looper is drained before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(manage).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ManageAccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void entriesOpenTheirScreens() {
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        // the remote: down to the second entry, then A
        View menu = manage.findViewById(R.id.menu_items);
        // Focus must be inside the menu container for D-pad keys to move between its entries.
        menu.requestFocus();
        // Each key press is sent as a down event followed by an up event.
        manage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        manage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        manage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        manage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        // One DPAD_DOWN from the first entry must land on the controllers entry, so this assertion
        // covers both the focus move and activation by A.
        assertEquals(ManageControllersActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
        manage.findViewById(R.id.network_settings_button).performClick();
        assertEquals(NetworkSetupActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
        manage.findViewById(R.id.system_settings_button).performClick();
        assertEquals(SystemSettingsActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountEntryWithoutAnAccountOffersToAddOne() {
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        // Indexing [0] throws if no account of the host type exists, so this test relies on the
        // application starting with at least one.
        am.removeAccountExplicitly(am.getAccountsByType(Host.ACCOUNT_TYPE)[0]);
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        manage.findViewById(R.id.manage_account_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null here means no activity was started at all.
        assertNull(shadowOf(manage).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(manage.getString(R.string.no_valid_accounts), ((TextView) dialog.findViewById(IdResources.message)).getText().toString());
    }
}
