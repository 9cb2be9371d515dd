/*
 * Checks that the update-notes dialog appears after the status checks and shows its text in a
 * WebView. The first test runs the check chain through ConsoleConfigs with a live activity. It
 * then checks the version stored in launcher_prefs, and that a second pass opens no new dialog.
 * The second test runs UpdateNotesTask directly under a German default locale. Both read the shown
 * text through shownNotes, which polls because the notes arrive asynchronously; the process-wide
 * default locale is restored after every test.
 */
package tv.zalvetra.console.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.ConsoleConfigs;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class UpdateNotesTaskTest {
    /**
     * Captured when the test instance is built, before any test changes the default, so
     * restoreLocale can put the same value back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** The notes the dialog shows once the updater has answered. */
    private static String shownNotes() throws InterruptedException {
        // Polls up to 3000 times with 20 ms sleeps, about a minute at most, draining the main
        // looper each round so posted callbacks run. It returns null if no dialog ever loaded
        // data, so the caller's assertEquals fails with the expected text in its message.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null) {
                // The dialog can exist before its WebView has been given content, so a null load
                // counts as not yet answered and the loop goes on.
                ShadowWebView.LoadData data = shadowOf((WebView) dialog.findViewById(R.id.web_view)).getLastLoadData();
                if (data != null) {
                    return data.data;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void theStatusChecksShowTheNotesOncePerSystemVersion() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The check chain needs an activity to show its dialog on, so it is set before the chain
        // starts.
        ConsoleConfigs.currentActivity = home;
        ConsoleConfigs.LOG_UPLOAD.proceed(); // the check before UPDATE_NOTES is done
        assertEquals("First release of the console software.", shownNotes());
        assertEquals("1.0.0", home.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).getString("last_update_notes_version", null));

        // Second pass: the stored version now matches, so proceeding again must leave this same
        // dialog as the latest one.
        Dialog shown = ShadowDialog.getLatestDialog();
        ConsoleConfigs.LOG_UPLOAD.proceed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void notesWithoutTheUsersLanguageFallBackToEnglish() throws Exception {
        // The expected text below is the English one, so under German the notes must come from the
        // English fallback.
        Locale.setDefault(Locale.GERMAN);
        Activity manage = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateNotesTask(manage).execute();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals("First release of the console software.", shownNotes());
    }
}
