package tv.zalvetra.console.launcher.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.store.adapter.TagTileInfo;
import tv.zalvetra.host.HostApplication;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class PlayActivityTest {

    /** Play: the installed games, last played first; the favourites; the tag tiles that open the play lists. */
    @Test
    public void recentFavouritesAndTags() throws Exception {
        PlayTests.install("tv.zalvetra.sample.skyracer", "1.2");
        PlayTests.install("tv.zalvetra.sample.puzzlegarden", "1.0");
        PlayTests.launched("tv.zalvetra.sample.skyracer", 1000000L);
        PlayTests.launched("tv.zalvetra.sample.puzzlegarden", 2000000L);
        PlayTests.favorite("tv.zalvetra.sample.dungeonhop", "Dungeon Hop");

        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ouya://launcher/play"))).setup().get();
        PlayTests.settle();
        Map<String, List<String>> rows = PlayTests.rows(play);
        assertEquals(Arrays.asList("tv.zalvetra.sample.puzzlegarden", "tv.zalvetra.sample.skyracer"), rows.get(play.getString(R.string.play_recently_played)));
        assertEquals(Arrays.asList("tv.zalvetra.sample.dungeonhop"), rows.get(play.getString(R.string.play_favorites)));
        List<String> tags = rows.get(play.getString(R.string.play));
        // Puzzle Garden has community content installed (stubs/data/mods.json)
        assertEquals(Arrays.asList(play.getString(R.string.play_purchased), play.getString(R.string.community_content), play.getString(R.string.recent_downloads_category),
                play.getString(R.string.play_alphabetical)), tags);

        // A on the alphabetical tile opens that play list
        TagTileInfo alphabetical = (TagTileInfo) PlayTests.row(play, 2).get(3);
        alphabetical.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        Intent list = shadowOf(play).getNextStartedActivity();
        assertEquals("ouya://launcher/play/alphabetical", list.getDataString());
        assertEquals(PlayBucketActivity.class.getName(), play.getPackageManager().resolveActivity(list, 0).activityInfo.name);
    }

    static PlayActivity open() {
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ouya://launcher/play"))).setup().get();
        PlayTests.settle();
        return play;
    }

    /** Nothing installed: the dialog sends the player to Discover and Play closes. */
    @Test
    public void emptyDeviceLeadsToDiscover() {
        PlayActivity play = open();
        NoGamesDialog dialog = (NoGamesDialog) play.getFragmentManager().findFragmentByTag("dialog");
        ((tv.zalvetra.console.ui.OuyaAlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        PlayTests.settle();
        assertEquals("ouya://launcher/discover", shadowOf(play).getNextStartedActivity().getDataString());
        assertTrue(play.isFinishing());
    }

    /** A game installed while Play is open: the list reloads, the no-games dialog goes and Play stays. */
    @Test
    public void reloadsWhenAGameIsInstalled() {
        PlayActivity play = open();
        assertTrue(play.getFragmentManager().findFragmentByTag("dialog") instanceof NoGamesDialog);

        PlayTests.install("tv.zalvetra.sample.skyracer", "1.2");
        PlayTests.settle();

        assertNull(play.getFragmentManager().findFragmentByTag("dialog"));
        assertTrue(!play.isFinishing());
        assertEquals(Arrays.asList("tv.zalvetra.sample.skyracer"), PlayTests.rows(play).get(play.getString(R.string.play_recently_played)));
    }

    /** A package change that still leaves nothing to play keeps the one dialog. */
    @Test
    public void aReloadThatStillFindsNothingKeepsTheDialog() {
        PlayActivity play = open();
        play.sendBroadcast(new Intent("tv.zalvetra.PACKAGE_UNINSTALLED").putExtra("package_name", "tv.zalvetra.sample.skyracer"));
        PlayTests.settle();

        assertTrue(play.getFragmentManager().findFragmentByTag("dialog") instanceof NoGamesDialog);
        assertTrue(!play.isFinishing());
    }
}
