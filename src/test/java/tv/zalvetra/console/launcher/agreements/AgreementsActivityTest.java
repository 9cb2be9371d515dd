/*
 * Tests the agreement prompt from the status check through to the callback. prompt() runs
 * AgreementsChecker.checkAgreements on a bare host activity, with a receiver whose callback logs
 * each outcome into outcomes. It then builds AgreementsActivity from the intent the check started,
 * if any, and waits for the AsyncTask pool so the dialog is ready. Tests act on the dialog and
 * compare the logged outcomes. JUnit makes a new instance for each test, so outcomes only collects
 * entries within one test.
 */
package tv.zalvetra.console.launcher.agreements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.AgreementCallback;
import tv.zalvetra.console.ui.AgreementsChecker;
import tv.zalvetra.console.ui.AgreementsDialog;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class AgreementsActivityTest {
    /**
     * Each callback appends exactly one string, so "[declined]" means one decline was reported and
     * nothing else.
     */
    private final List<String> outcomes = new ArrayList<String>();

    /** What the status chain does: checks the user's agreements and opens the prompt when one is out of date. */
    private AgreementsActivity prompt(String agreements) throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AgreementsChecker.AgreementAcceptedReceiver receiver = new AgreementsChecker.AgreementAcceptedReceiver(home);
        receiver.setCallback(new AgreementCallback() {
            public void onAccepted(JSONObject responses) {
                outcomes.add("accepted " + responses);
            }

            public void onDeclined() {
                outcomes.add("declined");
            }

            public void onError() {
                outcomes.add("error");
            }
        });
        AgreementsChecker.checkAgreements(home, receiver, new JSONObject(agreements));
        Intent started = shadowOf(home).getNextStartedActivity();
        // No started intent means the check found every agreement current, so the caller gets null
        // instead of an activity.
        if (started == null) {
            return null;
        }
        AgreementsActivity activity = Robolectric.buildActivity(AgreementsActivity.class, started).setup().get();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits in 20 ms steps until the AsyncTask pool has no active or queued task. It always
        // waits at least five steps (100 ms) so tasks have time to be submitted, and at most 3000
        // steps (60 s). The following looper idle then delivers the tasks' results.
        for (int i = 0; i < 3000 && (i < 5 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void acceptingTheShownAgreementReportsItsRequiredVersion() throws Exception {
        AgreementsActivity activity = prompt("{\"marketplace\":1,\"marketplace_required_version\":2}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementsDialog);
        assertTrue(dialog.isShowing());
        WebView web = (WebView) dialog.findViewById(R.id.web_view);
        // The page is the server URL plus "/agreements/" plus the agreement's key with ".html".
        assertEquals(Host.serverUrl + "/agreements/marketplace.html", shadowOf(web).getLastLoadedUrl());
        // accepting waits for the page
        assertFalse(dialog.findViewById(R.id.continue_button).isEnabled());
        // Calling onPageFinished by hand stands for the page finishing loading, which is what must
        // enable Continue.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(dialog.findViewById(R.id.continue_button).isEnabled());

        dialog.findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reported response carries the required version 2 rather than the user's old version
        // 1.
        assertEquals("[accepted {\"marketplace\":2}]", outcomes.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void decliningReportsItAndAnAcceptedAgreementAsksNothing() throws Exception {
        // A user already at the required version 2 gets no prompt, so prompt() returns null.
        assertNull(prompt("{\"marketplace\":2,\"marketplace_required_version\":2}"));

        AgreementsActivity activity = prompt("{\"marketplace\":0,\"marketplace_required_version\":2}");
        // The latest dialog belongs to the second prompt, where the user's version 0 is below the
        // required 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[declined]", outcomes.toString());
        assertTrue(activity.isFinishing());
    }
}
