/*
 * Checks that the details page favourite button reflects and changes the framework's favourites
 * list. favourites() reads the list back the way the Play page does: it sends an ordered
 * GET_FAVORITES broadcast and takes the "favorites" list from the result extras. settle() runs the
 * looper and background work between each step.
 */
package tv.zalvetra.console.launcher.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.R;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.host.Settle;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class FavoriteReceiverTest {
    static final String GAME = "tv.zalvetra.sample.dungeonhop";

    /**
     * Twenty rounds of idling plus a 20 ms sleep give about 0.4 s of real time for background
     * results to post, and then Settle.quiet() is called. An interrupt restores the thread's
     * interrupted flag and the loop goes on.
     */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Settle.quiet();
    }

    /** The favourites list the framework keeps, as the Play page asks for it. */
    static ArrayList<?> favourites() {
        Intent get = new Intent("tv.zalvetra.console.action.GET_FAVORITES");
        // A one-element array carries the final receiver's result out of the anonymous class.
        final Bundle[] answer = new Bundle[1];
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(get, null, new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context c, Intent i) {
                // getResultExtras(true) creates an empty bundle when no receiver set one, so
                // answer[0] is not null once this final receiver has run.
                answer[0] = getResultExtras(true);
            }
        }, null, 0, null, null);
        // The ordered broadcast is delivered on the main looper, so settle() must run before
        // answer[0] is read; otherwise it is still null.
        settle();
        return answer[0].getParcelableArrayList("favorites");
    }

    /** Details page: the button asks whether the game is a favourite, adds it, and removes it again. */
    @Test
    public void favoriteButton() {
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ouya://launcher/details?app=" + GAME))).setup().get();
        settle();
        // The button is checked as enabled after the initial settle, once the page has asked
        // whether the game is a favourite.
        assertTrue(details.favoriteButton.isEnabled());
        assertEquals(details.getString(R.string.details_favorite), details.favoriteButton.getText().toString());

        details.favoriteButton.performClick();
        settle();
        assertEquals(details.getString(R.string.details_unfavorite), details.favoriteButton.getText().toString());
        assertTrue(details.favoriteButton.isEnabled());
        // Clicking adds the game to the framework's list, taking it from empty to one entry. The
        // second click below brings it back to zero.
        assertEquals(1, favourites().size());

        details.favoriteButton.performClick();
        settle();
        assertEquals(details.getString(R.string.details_favorite), details.favoriteButton.getText().toString());
        assertEquals(0, favourites().size());
    }
}
