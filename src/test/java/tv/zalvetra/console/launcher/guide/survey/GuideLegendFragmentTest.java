/*
 * Tests of GuideLegendFragment, the row of recommended games the guide shows once no survey is
 * pending. Before each test the catalogue is given an answer for survey-fun, so the guide skips
 * the survey, and the racing sample is installed. recommendations waits two seconds of looper time
 * and then reads the fragment from guide_fragment. The tests check the tiles, how A on a tile
 * leads out of the game, and how the account's age value narrows the list.
 */
package tv.zalvetra.console.launcher.guide.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.guide.GuideActivity;
import tv.zalvetra.console.launcher.guide.GuideTests;
import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo;
import tv.zalvetra.console.ui.OuyaAlertDialog;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.stubs.Catalogue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class GuideLegendFragmentTest {
    static final String GAME = "tv.zalvetra.sample.skyracer";

    @Before
    public void surveyAnsweredBefore() throws Exception {
        // The key is an object naming the survey-answers path for survey-fun; the stored answer
        // "3" makes that survey count as already answered.
        Catalogue.get().put(new JSONObject().put("path", "/api/v1/survey_answers/survey-fun"), new JSONObject().put("answer", "3"));
        GuideTests.install(GAME, "1.2");
    }

    static GuideLegendFragment recommendations(GuideActivity guide) {
        // Two seconds cover the delay before the legend fills guide_fragment; a ClassCastException
        // here means it has not replaced the earlier fragment yet.
        GuideTests.passTime(2000);
        return (GuideLegendFragment) guide.getFragmentManager().findFragmentById(R.id.guide_fragment);
    }

    /** With no survey left, the guide recommends games like the one playing; A on one asks, then leaves the game for it. */
    @Test
    public void recommendsAndLaunches() {
        GuideActivity guide = GuideTests.open(GAME).get();
        GuideLegendFragment fragment = recommendations(guide);
        assertEquals(1, fragment.rowAdapter.size());
        PurchasableTileInfo tile = (PurchasableTileInfo) fragment.rowAdapter.get(0);
        assertEquals("tv.zalvetra.sample.starfleet", tile.getDescription().getPackageName());

        // onTileKey returns false for A, so the key is not reported as consumed; the confirm
        // dialog is read only after settle.
        assertTrue(!fragment.onTileKey(tile, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A)));
        GuideTests.settle();
        OuyaAlertDialog confirm = (OuyaAlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GuideTests.settle();
        boolean exited = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // |= stays true once any exit broadcast is seen, whatever follows it.
            exited |= "tv.zalvetra.intent.action.EXIT_GAME".equals(i.getAction());
        }
        assertTrue(exited);
        assertTrue(guide.isFinishing());
    }

    /** The account's age gate goes with the request: a 12+ gate leaves out the 17+ game, not an Everyone one. */
    @Test
    public void ageGateFiltersRecommendations() {
        // With a 12+ value, Star Fleet Tactics, the only title recommended for the racing game, is
        // left out, so the row is empty.
        Host.accountValues.setAccountValue("", "12+");
        GuideActivity guide = GuideTests.open(GAME).get();
        assertEquals(0, recommendations(guide).rowAdapter.size());
        // This guide is finished before a second one is opened over another game.
        guide.finish();

        GuideTests.install("tv.zalvetra.sample.puzzlegarden", "1.0");
        guide = GuideTests.open("tv.zalvetra.sample.puzzlegarden").get();
        GuideLegendFragment fragment = recommendations(guide);
        assertEquals(1, fragment.rowAdapter.size());
        assertEquals("tv.zalvetra.sample.pixelpaint", ((PurchasableTileInfo) fragment.rowAdapter.get(0)).getDescription().getPackageName());
    }
}
