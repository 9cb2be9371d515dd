/*
 * Drives the create-user prompt through its branches: making a new account, signing in with an
 * existing one, and handling sign-in errors. Robolectric records started activities without
 * running them, so runFor builds the activity the prompt asked for, checks its class and records
 * the request. deliver then feeds that activity's result code and intent back to the prompt, as
 * the system would on finish. Each happy-path test ends by checking the result code the prompt
 * finishes with. The error test sets Host.users.signInError to steer the user service's answer.
 */
package tv.zalvetra.console.launcher.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.settings.ConfirmEmailActivity;
import tv.zalvetra.console.launcher.settings.CreateUserActivity;
import tv.zalvetra.console.launcher.settings.RegisterConsole;
import tv.zalvetra.console.util.IdResources;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class CreateUserPromptActivityTest {
    /**
     * Runs every pending main-looper task so work posted by clicks, such as dialogs and started
     * activities, is done before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the started activity to its end and hands its result back to the prompt. */
    private static <T extends Activity> T runFor(CreatePrompt prompt, Class<T> expected) {
        // Takes the oldest unconsumed start-for-result request; the assert fails if the prompt
        // started a different activity than the step expects.
        ShadowActivity.IntentForResult started = shadowOf(prompt.activity).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        // The started intent is passed in so the child sees exactly the extras the prompt sent.
        T activity = Robolectric.buildActivity(expected, started.intent).setup().get();
        idle();
        // Kept so deliver can answer with this request's intent, which carries its request code,
        // once the child finishes.
        prompt.last = started;
        return activity;
    }

    private static final class CreatePrompt {
        /**
         * Built and set up on construction, so each test starts from a freshly created prompt.
         */
        final CreateUserPromptActivity activity = Robolectric.buildActivity(CreateUserPromptActivity.class).setup().get();
        ShadowActivity.IntentForResult last;

        void deliver(Activity from) {
            // A child that has not called finish has no final result yet, so delivering earlier
            // would test an unfinished state.
            assertTrue(from.isFinishing());
            // Hands the child's result to the prompt as the answer to the last recorded request,
            // then idles so the prompt can react, for example by starting the next step.
            shadowOf(activity).receiveResult(last.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
            idle();
        }
    }

    @Test
    public void aNewUserIsCreatedAndTheConsoleRegistered() {
        CreatePrompt prompt = new CreatePrompt();
        prompt.activity.findViewById(R.id.new_user_button).performClick();
        CreateUserActivity create = runFor(prompt, CreateUserActivity.class);
        // Submitting the empty form must flag the email field as required and not move on.
        create.findViewById(R.id.submit_button).performClick();
        assertEquals(create.getString(R.string.required_field), ((TextView) create.findViewById(R.id.email_field)).getError().toString());

        ((TextView) create.findViewById(R.id.username_field)).setText("newplayer");
        ((TextView) create.findViewById(R.id.email_field)).setText("newplayer@example.invalid");
        ((TextView) create.findViewById(R.id.password_field)).setText("secret-pass");
        create.findViewById(R.id.submit_button).performClick();
        // A valid submit shows a confirmation dialog whose message is the confirm-email text
        // followed by the entered address.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(create.getString(R.string.confirm_email) + "newplayer@example.invalid",
                ((TextView) confirm.findViewById(IdResources.message)).getText().toString());
        confirm.findViewById(IdResources.positive_button).performClick();
        idle();
        prompt.deliver(create);

        // After the account step the prompt starts console registration; delivering its result is
        // what finishes the prompt.
        prompt.deliver(runFor(prompt, RegisterConsole.class));
        assertTrue(prompt.activity.isFinishing());
        // The new-user path must finish with result code 1, while the existing-user path below
        // finishes with 2.
        assertEquals(1, shadowOf(prompt.activity).getResultCode());
    }

    @Test
    public void anExistingUserSignsInAndTheConsoleIsRegistered() {
        CreatePrompt prompt = new CreatePrompt();
        prompt.activity.findViewById(R.id.existing_user_button).performClick();
        idle();
        prompt.deliver(runFor(prompt, RegisterConsole.class));
        assertTrue(prompt.activity.isFinishing());
        assertEquals(2, shadowOf(prompt.activity).getResultCode());
    }

    @Test
    public void signInErrorsConfirmTheEmailOrDropTheAccount() {
        CreatePrompt prompt = new CreatePrompt();
        // 2010: the email is not confirmed yet
        Host.users.signInError = 2010;
        prompt.activity.findViewById(R.id.existing_user_button).performClick();
        idle();
        assertEquals(ConfirmEmailActivity.class.getName(), shadowOf(prompt.activity).getNextStartedActivity().getComponent().getClassName());
        // On the unconfirmed-email path the console keeps its one account.
        assertEquals(1, AccountManager.get(prompt.activity).getAccountsByType(Host.ACCOUNT_TYPE).length);

        // 2001: a bad login drops the console's account
        Host.users.signInError = 2001;
        prompt.activity.findViewById(R.id.existing_user_button).performClick();
        idle();
        // A bad login starts no activity; the prompt shows the invalid-login message in a dialog.
        assertNull(shadowOf(prompt.activity).getNextStartedActivity());
        assertEquals(0, AccountManager.get(prompt.activity).getAccountsByType(Host.ACCOUNT_TYPE).length);
        assertEquals(prompt.activity.getString(R.string.invalid_login),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(IdResources.message)).getText().toString());
    }
}
