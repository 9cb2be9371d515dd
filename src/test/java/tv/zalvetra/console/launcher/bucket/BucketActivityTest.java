/*
 * Tests the bucket screen that lists a group of games, reached the way a user reaches it. openedBy
 * builds a details page from its launcher URI, clicks one of its buttons and returns the intent
 * that click started. That intent then builds the BucketActivity. tiles() reads each grid cell's
 * first non-empty text, so titles can be compared in order. One test opens a bundle's contents and
 * searches within them with the Y key; the other opens a game's mods.
 */
package tv.zalvetra.console.launcher.bucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.SearchDialog;
import tv.zalvetra.console.launcher.SearchResult;
import tv.zalvetra.console.launcher.store.DetailsActivity;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.host.Settle;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w1280dp-h720dp-land")
public class BucketActivityTest {
    /**
     * Ten rounds of idling the main looper with 10 ms sleeps, then Settle.quiet(). An interrupt
     * returns early and skips Settle.quiet().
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

    /** What a details page's button opens. */
    private static Intent openedBy(String detailsUri, int button) {
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(detailsUri))).setup().get();
        settle();
        View b = details.findViewById(button);
        // The button must be visible, so a details page that hides it fails here rather than later
        // at a missing intent.
        assertEquals(View.VISIBLE, b.getVisibility());
        b.performClick();
        settle();
        Intent next = shadowOf(details).getNextStartedActivity();
        // The click must have started an activity; that intent is what the caller builds the
        // bucket screen from.
        assertNotNull(next);
        return next;
    }

    private static List<String> tiles(BucketActivity bucket) {
        List<String> titles = new ArrayList<String>();
        // Only the grid's current child views are read, so cells that are not laid out are not
        // counted.
        for (int i = 0; i < bucket.gridView.getChildCount(); i++) {
            titles.add(text(bucket.gridView.getChildAt(i)));
        }
        return titles;
    }

    /**
     * Depth-first search. A TextView with non-empty text returns its own text; otherwise each
     * child is searched in order and the first non-null result wins; otherwise the result is null.
     * For example, a cell holding an empty TextView and then a TextView reading "Sky Racer" yields
     * "Sky Racer".
     */
    private static String text(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText().toString();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = text(((ViewGroup) v).getChildAt(i));
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void showsTheGamesOfABundleAndSearchesThem() {
        Intent contents = openedBy("ouya://launcher/details?page=bundle-family-fun", R.id.details_bundle_contents);
        BucketActivity bucket = Robolectric.buildActivity(BucketActivity.class, contents).setup().get();
        settle();
        // List equality compares positions, so the bundle's games must appear in exactly this
        // order.
        assertEquals(Arrays.asList("Puzzle Garden", "Sky Racer"), tiles(bucket));

        bucket.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y));
        bucket.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_Y));
        settle();
        SearchDialog search = (SearchDialog) ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.search_bar)).setText("sky");
        settle();
        ListView results = (ListView) search.findViewById(R.id.search_results);
        // Searching from inside the bundle screen must find exactly one result for "sky".
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Sky Racer", ((SearchResult) results.getAdapter().getItem(0)).title);
    }

    @Test
    public void showsTheModsOfAGame() {
        Intent mods = openedBy("ouya://launcher/details?app=tv.zalvetra.sample.skyracer", R.id.details_mods);
        BucketActivity bucket = Robolectric.buildActivity(BucketActivity.class, mods).setup().get();
        settle();
        // The mods page for Sky Racer must list exactly its two packs, in this order.
        assertEquals(Arrays.asList("Canyon Pack", "Night Pack"), tiles(bucket));
    }
}
