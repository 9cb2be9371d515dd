/*
 * Checks that fetching the user's store ratings writes a score only for games this console already
 * knows. Two ratings are put in the catalogue under the same ratings path, and only one game is
 * given an installed version through the version provider. The fetch is then started and the main
 * looper run, and the rating store is read back: the known game keeps its score of 4 and the
 * unknown one has none.
 */
package tv.zalvetra.console.launcher.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.launcher.apps.AppVersionStore;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.stubs.Catalogue;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class UserRatingsFetcherTest {
    @Test
    public void storesTheUsersRatingsOfKnownApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user rated two games on the store; only one of them is known on this console
        Catalogue.get().put(new JSONObject().put("path", "/api/v1/ratings"), new JSONObject().put("game", "tv.zalvetra.sample.starfleet").put("score", 4));
        Catalogue.get().put(new JSONObject().put("path", "/api/v1/ratings"), new JSONObject().put("game", "tv.zalvetra.sample.pixelpaint").put("score", 2));
        ContentValues known = new ContentValues();
        known.put("installed_version", "1.1");
        // Only starfleet gets a version row, so it is the one rating the fetch may keep;
        // pixelpaint has no row and must come back null.
        app.getContentResolver().insert(Uri.parse("content://tv.zalvetra.app.version/packages/tv.zalvetra.sample.starfleet"), known);

        UserRatingsFetcher.fetchUserRatings(app);
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        AppVersionStore store = new AppVersionStore(app);
        assertEquals(Integer.valueOf(4), store.getUserRating("tv.zalvetra.sample.starfleet"));
        assertNull(store.getUserRating("tv.zalvetra.sample.pixelpaint"));
    }
}
