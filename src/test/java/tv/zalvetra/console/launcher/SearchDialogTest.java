/*
 * Robolectric tests of the launcher's search dialog, driven the way a user drives it. search()
 * builds the discover screen from its launcher URI, presses Y to open the dialog and types each
 * query into the search bar, settling the main looper after every step. shown() reads the result
 * titles back from the list. Each test checks one effect of the query: narrowing the results and
 * opening details, age-gate filtering, and the empty-query state. search() must run first because
 * it sets discover, which the first test later reads to find the activity the click started.
 */
package tv.zalvetra.console.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.discover.DiscoverActivity;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.host.Settle;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w1280dp-h720dp-land")
public class SearchDialogTest {
    /**
     * Ten rounds of idling the main looper with a 10 ms sleep between them let work posted from
     * other threads reach the main thread. Settle.quiet() then runs last. An interrupt returns at
     * once and skips Settle.quiet().
     */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        Settle.quiet();
    }

    /**
     * Set by each search() call; the first test asks it which activity the result click started.
     */
    private DiscoverActivity discover;

    /** The discover screen's Y key opens the dialog; the text is typed into its search bar. */
    private SearchDialog search(String... typed) {
        discover = Robolectric.buildActivity(DiscoverActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ouya://launcher/discover"))).setup().get();
        settle();
        // Both a down and an up event are sent so the screen sees a complete Y button press.
        discover.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y));
        discover.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_Y));
        settle();
        // The newest dialog is cast to SearchDialog, so the test fails with a ClassCastException
        // if Y opened any other dialog.
        SearchDialog dialog = (SearchDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Each string replaces the bar's whole text rather than appending to it, so search("sky",
        // "") ends with an empty bar.
        for (String text : typed) {
            ((TextView) dialog.findViewById(R.id.search_bar)).setText(text);
            settle();
        }
        return dialog;
    }

    private static List<String> shown(SearchDialog dialog) {
        ListView list = (ListView) dialog.findViewById(R.id.search_results);
        List<String> titles = new ArrayList<String>();
        // The visibility check is part of the loop condition, so a hidden list yields no titles
        // without its adapter being read.
        for (int i = 0; list.getVisibility() == android.view.View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            titles.add(((SearchResult) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    @Test
    public void findsTitlesNarrowsThemAndOpensTheChosenOnesDetails() {
        SearchDialog dialog = search("s");
        assertTrue(shown(dialog).contains("Star Fleet Tactics"));
        assertTrue(shown(dialog).contains("Sky Racer"));

        ((TextView) dialog.findViewById(R.id.search_bar)).setText("sky");
        settle();
        // After "sky", exactly one title may remain, and it must be Sky Racer.
        assertEquals(java.util.Arrays.asList("Sky Racer"), shown(dialog));

        ListView list = (ListView) dialog.findViewById(R.id.search_results);
        // Clicking the first row must close the dialog and start the details screen for that
        // game's package.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        assertFalse(dialog.isShowing());
        Intent details = shadowOf(discover).getNextStartedActivity();
        assertEquals(Uri.parse("ouya://launcher/details?app=tv.zalvetra.sample.skyracer"), details.getData());
    }

    @Test
    public void leavesOutResultsTheAgeGateForbids() {
        // Stores "12+" as the account's age value before the dialog opens. The search must then
        // keep Puzzle Garden and drop Star Fleet Tactics, even though both match "e".
        Host.accountValues.setAccountValue("", "12+");
        SearchDialog dialog = search("e");
        assertTrue(shown(dialog).contains("Puzzle Garden"));
        assertFalse(shown(dialog).contains("Star Fleet Tactics"));
    }

    @Test
    public void anEmptiedQueryShowsNoResultsAndNoMessage() {
        // Clearing a query that had results must hide the list and the empty-results message while
        // the dialog stays open.
        SearchDialog dialog = search("sky", "");
        assertEquals(0, shown(dialog).size());
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.empty_text).getVisibility());
        assertTrue(dialog.isShowing());
    }
}
