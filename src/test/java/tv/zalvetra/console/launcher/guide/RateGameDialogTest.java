/*
 * Tests of the rating prompt, which the guide shows as a dialog fragment tagged "dialog", and of
 * the guide's own rate button. launchGame records a launch of the game in AppVersionStore, and the
 * guide counts these launches to decide whether to prompt. prompt finds the dialog by its tag and
 * returns null when none is shown. A chosen rating is checked in three places: Catalogue's
 * ratings, the user rating in AppVersionStore, and the stars on the guide's rate button.
 */
package tv.zalvetra.console.launcher.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.CheckBox;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.apps.AppVersionStore;
import tv.zalvetra.console.ui.RateButton;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.stubs.Catalogue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class RateGameDialogTest {
    static final String GAME = "tv.zalvetra.sample.skyracer";

    static void launchGame() {
        // Each call records one more launch at the current time; promptCadence calls it once per
        // simulated launch.
        new AppVersionStore(RuntimeEnvironment.getApplication()).recordLaunch(GAME, new Date());
    }

    static RateGameDialog prompt(GuideActivity guide) {
        // The cast assumes that any fragment holding the "dialog" tag is the rating dialog.
        return (RateGameDialog) guide.getFragmentManager().findFragmentByTag("dialog");
    }

    static void key(RateButton b, int keyCode) {
        // Keys go to the RateButton itself rather than through the activity, so they reach it
        // whether or not it has focus.
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The first launch prompts; four stars go to the store and to the device's record; the next guide shows them. */
    @Test
    public void ratingFromThePrompt() {
        Context app = RuntimeEnvironment.getApplication();
        GuideTests.install(GAME, "1.2");
        launchGame();
        ActivityController<GuideActivity> c = GuideTests.open(GAME);
        RateGameDialog dialog = prompt(c.get());
        assertNotNull(dialog);
        RateButton stars = (RateButton) dialog.getDialog().findViewById(R.id.rate_button);
        // After the click, one right press gives four stars, and in the guide-button test two give
        // five, so the click starts the count at three; A then confirms.
        stars.performClick();
        key(stars, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(stars, KeyEvent.KEYCODE_BUTTON_A);
        GuideTests.settle();

        assertEquals(Integer.valueOf(4), Catalogue.get().ratings().get(GAME));
        assertEquals(Integer.valueOf(4), new AppVersionStore(app).getUserRating(GAME));
        assertEquals(Integer.valueOf(4), c.get().rateButton.getStars());
        // Destroying this guide means the next open builds a new activity, which must read the
        // stored rating back.
        c.pause().stop().destroy();

        GuideActivity again = GuideTests.open(GAME).get();
        // No prompt on this open: a rating was given and no new launch was recorded in between.
        assertNull(prompt(again));
        assertEquals(Integer.valueOf(4), again.rateButton.getStars());
    }

    /** Prompts come on launches 1, 6, 11...; never twice for one launch; "don't ask again" ends them. */
    @Test
    public void promptCadence() {
        GuideTests.install(GAME, "1.2");
        launchGame();
        ActivityController<GuideActivity> c = GuideTests.open(GAME);
        RateGameDialog dialog = prompt(c.get());
        assertNotNull(dialog);
        // Skip closes the prompt without a rating.
        dialog.getDialog().findViewById(R.id.skip_button).performClick();
        GuideTests.settle();
        c.pause().stop().destroy();

        // same launch: no second prompt
        c = GuideTests.open(GAME);
        // Opening again without recording a launch must not prompt, even though no rating was
        // given.
        assertNull(prompt(c.get()));
        c.pause().stop().destroy();

        for (int launch = 2; launch <= 6; launch++) {
            launchGame();
            c = GuideTests.open(GAME);
            // Launches 2 to 5 pass without a prompt, and launch 6 prompts, five launches after the
            // first.
            if (launch < 6) {
                assertNull("launch " + launch, prompt(c.get()));
            } else {
                dialog = prompt(c.get());
                assertNotNull("launch 6", dialog);
                ((CheckBox) dialog.getDialog().findViewById(R.id.dontask_checkbox)).setChecked(true);
                // With don't-ask checked, skip stores -1 as the user rating, which the assertion
                // below reads; launches 7 to 11 then stay silent, including launch 11, where the
                // cadence would otherwise prompt.
                dialog.getDialog().findViewById(R.id.skip_button).performClick();
                GuideTests.settle();
            }
            c.pause().stop().destroy();
        }
        assertEquals(Integer.valueOf(-1), new AppVersionStore(RuntimeEnvironment.getApplication()).getUserRating(GAME));
        for (int launch = 7; launch <= 11; launch++) {
            launchGame();
            c = GuideTests.open(GAME);
            assertNull("launch " + launch, prompt(c.get()));
            c.pause().stop().destroy();
        }
    }

    /** The guide's own rate button: five stars, with their words, go to the store. */
    @Test
    public void ratingFromTheGuideButton() {
        GuideTests.install(GAME, "1.2");
        GuideActivity guide = GuideTests.open(GAME).get();
        assertNull(prompt(guide));
        // No launch is recorded, so no prompt appears, yet the guide's own rate button is still
        // visible.
        assertEquals(android.view.View.VISIBLE, guide.rateButton.getVisibility());
        guide.rateButton.performClick();
        key(guide.rateButton, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(guide.rateButton, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The words under the stars follow the count before A is pressed: five stars show the
        // guide_rate_5 string.
        assertEquals(guide.getString(R.string.guide_rate_5), ((android.widget.TextView) guide.findViewById(R.id.guide_rate_text)).getText().toString());
        key(guide.rateButton, KeyEvent.KEYCODE_BUTTON_A);
        GuideTests.settle();
        assertEquals(Integer.valueOf(5), Catalogue.get().ratings().get(GAME));
    }
}
