/*
 * Robolectric tests that drive the discover screen through view intents and read back what it
 * shows as text. open builds the activity with setup() and settles queued work, rows flattens each
 * grid row into one "title: tile, tile" string through texts, and find and press locate a tile by
 * its text and send it a key. The tests check row content, the jump from a tag tile to that tag's
 * own page, and how an age value set through Host.accountValues removes titles and rows. That
 * includes a page that is shown again without being rebuilt.
 */
package tv.zalvetra.console.launcher.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.launcher.leanback.ListRow;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.host.Settle;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w1280dp-h720dp-land")
public class DiscoverActivityTest {
    /**
     * Ten rounds of idling the main looper with a 10 ms sleep between them, so work posted from
     * other threads during one round runs in the next; an interrupt ends the loop early and skips
     * the final Settle.quiet call.
     */
    static void settle() {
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

    static DiscoverActivity open(String uri) {
        // setup() takes the activity through create, start, resume and visible, so the grid has
        // had its first layout before settle runs the posted work.
        DiscoverActivity a = Robolectric.buildActivity(DiscoverActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        settle();
        return a;
    }

    /** Each row as "title: tile, tile…", as the screen shows it. */
    static List<String> rows(DiscoverActivity a) {
        List<String> out = new ArrayList<String>();
        // Each direct child of grid is one row, and every non-empty TextView below it is collected
        // in depth-first order.
        ViewGroup grid = a.grid;
        for (int i = 0; i < grid.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(grid.getChildAt(i), row);
            out.add(row.toString());
        }
        return out;
    }

    private static void texts(View v, StringBuilder into) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // The separator depends on what the builder already holds: nothing before the first
            // text, ": " after the first (the row title), and ", " after that. For example, texts
            // "Featured", "Sky Racer" and "Puzzle Garden" give "Featured: Sky Racer, Puzzle
            // Garden"; a title holding a colon would switch to ", " early.
            into.append(into.length() == 0 ? "" : into.indexOf(":") < 0 ? ": " : ", ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    static View find(View v, String text) {
        // contentEquals compares characters against any CharSequence, so styled text still
        // matches; the search is depth-first and returns the first match in child order, or null.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    static void press(Activity a, int keyCode) {
        // A full press, down then up, as a controller sends it; settle then runs whatever the key
        // posted, such as an activity start.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    @Test
    public void showsThePageRowsAndATagTileOpensItsPage() {
        DiscoverActivity discover = open("ouya://launcher/discover");
        // The adapter holds five rows, while only the first three are checked by their text.
        assertEquals(5, discover.rowAdapter.size());
        List<String> rows = rows(discover);
        assertEquals("Featured: Sky Racer, Puzzle Garden, Family Fun Pack", rows.get(0));
        assertEquals("Top Rated: Puzzle Garden, Sky Racer, Star Fleet Tactics, Dungeon Hop", rows.get(1));
        assertEquals("Genres: RACING, PUZZLE, ADVENTURE, STRATEGY", rows.get(2));

        View tag = find(discover.grid, "RACING");
        // find returns the TextView inside a tile; climbing until the parent is the
        // HorizontalGridView yields the tile itself, which is the view that takes focus and gets
        // the A press.
        while (!(tag.getParent() instanceof tv.zalvetra.console.launcher.leanback.HorizontalGridView)) {
            tag = (View) tag.getParent();
        }
        tag.requestFocus();
        press(discover, KeyEvent.KEYCODE_BUTTON_A);
        // getNextStartedActivity pops the oldest start recorded for this activity, so a null here
        // means the A press started nothing.
        Intent next = shadowOf(discover).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("ouya://launcher/discover/racing", next.getDataString());

        DiscoverActivity racing = open(next.getDataString());
        assertEquals("Racing", racing.title);
        assertEquals("Racing: Sky Racer", rows(racing).get(0));
    }

    @Test
    public void ageGateDropsTitlesRatedAtOrAboveTheLimit() {
        // The age value is set before open, so the page's first load already sees it.
        Host.accountValues.setAccountValue("", "17+");
        DiscoverActivity discover = open("ouya://launcher/discover");
        // Star Fleet Tactics drops out of Top Rated, and the row count falls from five to four.
        assertEquals("Top Rated: Puzzle Garden, Sky Racer, Dungeon Hop", rows(discover).get(1));
        // mod tiles show only to an account without an age gate, so their row is gone
        assertEquals(4, discover.rowAdapter.size());
        assertFalse(discover.isFinishing());
    }

    @Test
    public void aPageShownAgainIsRefreshedAndLosesRowsLeftEmpty() {
        ActivityController<DiscoverActivity> controller = Robolectric.buildActivity(DiscoverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ouya://launcher/discover/strategy"))).setup();
        settle();
        assertEquals("Strategy: Star Fleet Tactics", rows(controller.get()).get(0));

        // the player leaves, an age gate is set, and the player comes back
        controller.pause().stop();
        Host.accountValues.setAccountValue("", "17+");
        controller.restart().start().resume();
        settle();
        // The gate filters out Star Fleet Tactics, the page's only title, which leaves the
        // Strategy row empty, so it is removed and the adapter holds zero rows.
        assertEquals(0, controller.get().rowAdapter.size());
    }
}
