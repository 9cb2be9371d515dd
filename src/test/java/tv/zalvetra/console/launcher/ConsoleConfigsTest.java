/*
 * Exercises the chain of startup status checks that the launcher runs. Each check is a
 * ConsoleConfigs value that stamps its lastCheckTime when it runs. setUp gives every test the same
 * start: "0" stored under video_played and all check times reset. BACKGROUND runs last, so
 * chainDone waits for its time to move past a given value. Tests then read the order from the log,
 * skipped checks from unchanged times, and outcomes from dialogs, started activities and the stub
 * catalogue.
 */
package tv.zalvetra.console.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import tv.zalvetra.console.launcher.agreements.AgreementsActivity;
import tv.zalvetra.console.launcher.home.HomeActivity;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.host.Settle;
import tv.zalvetra.stubs.Catalogue;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w1280dp-h720dp-land-television")
public class ConsoleConfigsTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is in place before any activity starts.
        app.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).edit().putString("video_played", "0").commit();
        // Check times are static state shared by all tests; resetting them makes each test's
        // checks due again.
        SystemUpdateDialogs.resetCheckTimes();
    }

    static String texts(View v) {
        // Collects the text of every TextView in the tree, depth first, each text followed by '|'.
        // A title "A" above a body "B" gives "A|B|".
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** The update check runs on a thread of its own: waits (at most a minute) until the last check has run. */
    private static void chainDone(long after) {
        // 600 rounds of 100 make the minute, and the loop ends as soon as BACKGROUND has a time
        // later than after. startHome passes 0, so any completed run ends the wait.
        for (int i = 0; i < 600 && ConsoleConfigs.BACKGROUND.lastCheckTime <= after; i++) {
            Settle.quiet(100);
        }
        Settle.quiet();
    }

    private static HomeActivity startHome() {
        // Starts the home screen with a MAIN intent in the HOME category.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        chainDone(0);
        return home;
    }

    @Test
    public void runsEveryCheckAfterConnectingAndShowsTheUpdateNotes() {
        startHome();

        for (ConsoleConfigs check : ConsoleConfigs.values()) {
            // FIRST_CHECK is exempt; every other check must have run, shown by a nonzero time.
            assertTrue(check.name(), check == ConsoleConfigs.FIRST_CHECK || check.lastCheckTime > 0);
        }
        Dialog notes = ShadowDialog.getLatestDialog();
        assertTrue(notes.isShowing());
        // The notes dialog's text must begin with the update-notes heading.
        assertTrue(texts(notes.getWindow().getDecorView()).startsWith(app.getString(tv.zalvetra.console.R.string.update_notes_allcaps)));
        // The version whose notes were shown is recorded in the launcher preferences.
        assertEquals("1.0.0", app.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).getString("last_update_notes_version", null));
    }

    @Test
    public void checksNotYetDueAreSkipped() {
        HomeActivity home = startHome();
        // Times from the first run, compared after the second.
        long updates = ConsoleConfigs.SYSTEM_UPDATES.lastCheckTime;
        long background = ConsoleConfigs.BACKGROUND.lastCheckTime;

        // A second run right after the first: SYSTEM_UPDATES is not yet due and keeps its time,
        // while BACKGROUND runs again.
        SystemUpdateDialogs.startFirstCheck(home);
        chainDone(background);

        assertEquals(updates, ConsoleConfigs.SYSTEM_UPDATES.lastCheckTime);
        assertTrue(ConsoleConfigs.BACKGROUND.lastCheckTime > background);
    }

    @Test
    public void aSignedOutConsoleGoesToSetupAndTheChainStops() {
        // The plain Screen activity from OuyaActivityTest serves as the context for the chain.
        OuyaActivityTest.Screen screen = Robolectric.buildActivity(OuyaActivityTest.Screen.class).setup().get();
        AccountManager accounts = AccountManager.get(app);
        // Removes every console account, leaving the device signed out.
        for (Account a : accounts.getAccountsByType(Host.ACCOUNT_TYPE)) {
            accounts.removeAccountExplicitly(a);
        }

        SystemUpdateDialogs.startFirstCheck(screen);
        Settle.quiet();

        // The chain opens an activity from the tv.zalvetra.oobe package.
        assertEquals("tv.zalvetra.oobe", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
        // AGREEMENTS, which follows SYSTEM_UPDATES in the chain, never ran.
        assertEquals(0, ConsoleConfigs.AGREEMENTS.lastCheckTime);
    }

    @Test
    public void theChecksRunOnceEachInTheirOrder() {
        ShadowLog.clear();
        startHome();
        List<String> ran = new ArrayList<String>();
        // Each check logs "Running status check NAME" under the StatusChecks tag; the names are
        // read back in log order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatusChecks")) {
            if (item.msg.startsWith("Running status check ")) {
                ran.add(item.msg.substring("Running status check ".length()));
            }
        }
        // Each check appears exactly once and in this order; FIRST_CHECK is not among them.
        assertEquals("[SYSTEM_UPDATES, AGREEMENTS, CONSOLE_CONFIGS, LOG_UPLOAD, UPDATE_NOTES, USER_MESSAGES, BACKGROUND]", ran.toString());
    }

    @Test
    public void aNewerAgreementIsShownAndOnceAcceptedNotAskedAgain() throws Exception {
        // the user accepted version 0 of the marketplace agreement; the store requires version 1
        JSONObject agreements = new JSONObject().put("path", "/api/v1/agreements");
        // The catalogue entry for the agreements path is read back at the end to find the version
        // stored on acceptance.
        Catalogue.get().put(new JSONObject().put("path", "/api/v1/agreements/marketplace"), new JSONObject().put("marketplace", 0));
        HomeActivity home = startHome();
        Intent prompt = null;
        // Walks the started activities until one targets AgreementsActivity, passing over those
        // that other checks started.
        for (Intent i = shadowOf(home).getNextStartedActivity(); i != null && prompt == null; i = shadowOf(home).getNextStartedActivity()) {
            prompt = AgreementsActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
        }
        assertNotNull(prompt);
        AgreementsActivity activity = Robolectric.buildActivity(AgreementsActivity.class, prompt).setup().get();
        Settle.quiet();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = (WebView) dialog.findViewById(tv.zalvetra.console.R.id.web_view);
        // The WebViewClient's page-finished callback is invoked by hand with the last loaded URL
        // before continue is clicked.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        dialog.findViewById(tv.zalvetra.console.R.id.continue_button).performClick();
        Settle.quiet();
        assertTrue(activity.isFinishing());
        // Accepting stores marketplace version 1 in the catalogue.
        assertEquals(1, new JSONObject(Catalogue.get().get(agreements)).getInt("marketplace"));

        // Resets the times so every check is due again; the agreements check must now start no
        // prompt.
        SystemUpdateDialogs.resetCheckTimes();
        SystemUpdateDialogs.startFirstCheck(home);
        chainDone(0);
        for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity()) {
            assertFalse(AgreementsActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }
}
