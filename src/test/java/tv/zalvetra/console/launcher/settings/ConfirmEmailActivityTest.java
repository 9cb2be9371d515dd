package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.home.HomeActivity;
import tv.zalvetra.console.util.IdResources;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class ConfirmEmailActivityTest {
    @Test
    public void resendsTheEmailThenRegistersTheConsoleKeepingTheAccount() {
        ActivityController<ConfirmEmailActivity> controller = Robolectric.buildActivity(ConfirmEmailActivity.class,
                new ConfirmEmailActivityIntent(RuntimeEnvironment.getApplication(), "playerone@example.invalid", R.string.email_not_confirmed)).setup();
        ConfirmEmailActivity confirm = controller.get();
        assertEquals(confirm.getString(R.string.email_not_confirmed), ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.resend_button).getVisibility());

        confirm.findViewById(R.id.resend_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals("Confirmation email has been sent.", ((TextView) sent.findViewById(IdResources.message)).getText().toString());

        confirm.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        assertTrue(confirm.isFinishing());
        controller.pause();
        assertEquals(1, AccountManager.get(confirm).getAccountsByType(Host.ACCOUNT_TYPE).length);
    }
}
