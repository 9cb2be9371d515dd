/*
 * Tests of the parental-controls path: the account screen's parental button opens a password
 * dialog, and only the right password starts ParentalControlsActivity. A wrong one leaves the
 * incorrect-password error on the field, also while AsyncTask's serial queue is held by other
 * work. The last test turns on the age gate and the PIN, then checks that a fresh screen reads
 * both back. The helpers idle the main looper so posted work and fragment transactions run before
 * views are read, and dialogs are looked up under the fragment tag "dialog".
 */
package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.store.ContentRating;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class ParentalControlsActivityTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment dialog(Activity activity) {
        // A DialogFragment is added by a transaction posted to the main looper, so without this
        // idle findFragmentByTag could still return null.
        idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
    }

    /** Types the password into the account screen's password dialog and waits for the sign-in's answer. */
    private static Intent signIn(ManageAccountActivity account, String password) {
        DialogFragment passwordDialog = dialog(account);
        ((TextView) passwordDialog.getDialog().findViewById(R.id.password)).setText(password);
        passwordDialog.getDialog().findViewById(R.id.continue_button).performClick();
        // The loop keeps going only while nothing has started, the continue button still exists
        // and is disabled, and 60 s have not passed. An enabled button therefore means the sign-in
        // has answered.
        long deadline = System.currentTimeMillis() + 60000;
        Intent started = null;
        while (started == null && passwordDialog.getDialog().findViewById(R.id.continue_button) != null
                && !passwordDialog.getDialog().findViewById(R.id.continue_button).isEnabled() && System.currentTimeMillis() < deadline) {
            idle();
            // Between idles the yield gives the sign-in's background thread a chance to run.
            Thread.yield();
            started = shadowOf(account).getNextStartedActivity();
        }
        // Null means no activity started before the loop stopped; the wrong-password tests rely on
        // this.
        return started;
    }

    private static ManageAccountActivity openPasswordDialog() {
        // setup() runs create, start and resume; the idle lets posted work settle before the
        // button is clicked.
        ManageAccountActivity account = Robolectric.buildActivity(ManageAccountActivity.class).setup().get();
        idle();
        account.findViewById(R.id.parental_controls_button).performClick();
        return account;
    }

    @Test
    public void theAccountPasswordOpensParentalControls() {
        // The test expects the host's signed-in account to accept this password.
        Intent started = signIn(openPasswordDialog(), "console-pass");
        assertNotNull(started);
        assertEquals(ParentalControlsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        ManageAccountActivity account = openPasswordDialog();
        assertNull(signIn(account, "not-the-password"));
        TextView password = (TextView) dialog(account).getDialog().findViewById(R.id.password);
        // On a refusal the dialog stays open and the password field carries the incorrect_password
        // text as its error.
        assertEquals(account.getString(R.string.incorrect_password), password.getError().toString());
    }

    @Test
    public void aWrongPasswordIsRefusedWhileOtherTasksRun() {
        // a long task holds AsyncTask's serial queue, as a controller search does
        final CountDownLatch busy = new CountDownLatch(1);
        // The runnable blocks on the latch until the finally below counts it down. If the sign-in
        // queued behind it, the button would stay disabled and the loop would end at the deadline
        // with no error set.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the executor thread still sees it.
                    Thread.currentThread().interrupt();
                }
            }
        });
        try {
            ManageAccountActivity account = openPasswordDialog();
            assertNull(signIn(account, "not-the-password"));
            TextView password = (TextView) dialog(account).getDialog().findViewById(R.id.password);
            assertEquals(account.getString(R.string.incorrect_password), password.getError().toString());
        } finally {
            // Releasing in finally frees the serial queue even when an assertion fails, so later
            // tests do not queue behind it.
            busy.countDown();
        }
    }

    @Test
    public void pinAndAgeGateAreKeptApart() {
        ActivityController<ParentalControlsActivity> controller = Robolectric.buildActivity(ParentalControlsActivity.class).setup();
        ParentalControlsActivity parental = controller.get();
        idle();
        CheckBox pin = (CheckBox) parental.findViewById(R.id.pin_code_checkbox);
        CheckBox ageGate = (CheckBox) parental.findViewById(R.id.age_gate_checkbox);
        // A fresh screen starts with the PIN turned off.
        assertFalse(pin.isChecked());

        ageGate.performClick();
        // The age-gate dialog is submitted unchanged, so its preselected rating is the one stored.
        dialog(parental).getDialog().findViewById(R.id.submit_button).performClick();
        idle();
        assertTrue(ageGate.isChecked());

        pin.performClick();
        DialogFragment pinDialog = dialog(parental);
        TextView pinCode = (TextView) pinDialog.getDialog().findViewById(R.id.pin_code);
        // A two-digit code is refused with an error on the field; the four-digit "1234" is then
        // accepted and the PIN box becomes checked.
        pinCode.setText("12");
        pinDialog.getDialog().findViewById(R.id.submit_button).performClick();
        assertNotNull(pinCode.getError());
        pinCode.setText("1234");
        pinDialog.getDialog().findViewById(R.id.submit_button).performClick();
        assertTrue(pin.isChecked());

        // the dialog offers every rating but EVERYONE, the first one checked; a new screen reads both back from the account values
        controller.pause().stop().destroy();
        parental = Robolectric.buildActivity(ParentalControlsActivity.class).setup().get();
        idle();
        assertTrue(((CheckBox) parental.findViewById(R.id.pin_code_checkbox)).isChecked());
        // Index 1 assumes the rating the dialog leaves out sits at index 0 of values().
        String label = ContentRating.values()[1].getLocalizedLabel(parental);
        // The checked age gate is labelled by formatting the rating's localized label into the
        // age_gate_checkbox_enabled template.
        assertEquals(String.format(parental.getString(R.string.age_gate_checkbox_enabled), label),
                ((CheckBox) parental.findViewById(R.id.age_gate_checkbox)).getText().toString());
    }
}
