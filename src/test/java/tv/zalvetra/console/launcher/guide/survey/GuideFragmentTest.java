/*
 * Tests of the survey the guide puts in its guide_fragment container, whose kind depends on the
 * game: a star survey for the racing sample and a yes/no survey for the dungeon sample. shown
 * reads the fragment in that container, and text reads a TextView by its id. Answers are checked
 * in Catalogue.surveyAnswers under each survey's key.
 */
package tv.zalvetra.console.launcher.guide.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.guide.GuideActivity;
import tv.zalvetra.console.launcher.guide.GuideTests;
import tv.zalvetra.console.ui.RateButton;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.stubs.Catalogue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class GuideFragmentTest {

    static Fragment shown(GuideActivity guide) {
        return guide.getFragmentManager().findFragmentById(R.id.guide_fragment);
    }

    static String text(GuideActivity guide, int id) {
        return ((TextView) guide.findViewById(id)).getText().toString();
    }

    /** The store's five-choice survey: four stars are sent, thanked for, and the survey gives way to the recommendations. */
    @Test
    public void fiveChoiceSurvey() {
        GuideTests.install("tv.zalvetra.sample.skyracer", "1.2");
        GuideActivity guide = GuideTests.open("tv.zalvetra.sample.skyracer").get();
        assertTrue(shown(guide) instanceof FiveChoiceSurvey);
        assertEquals("How much fun was this game?", text(guide, R.id.guide_survey_stars_question));

        RateButton bar = (RateButton) guide.findViewById(R.id.guide_survey_stars_bar);
        bar.performClick();
        // After the click the bar shows three stars, labelled "Some"; one right press makes it
        // four.
        assertEquals("Some", text(guide, R.id.guide_survey_star_text));
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Only the up event of A is sent, and that is enough for the bar to submit the four stars.
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        GuideTests.settle();

        // Answers are stored as strings keyed by survey id, so four stars become "4".
        assertEquals("4", Catalogue.get().surveyAnswers().get("survey-fun"));
        assertEquals("Thanks for telling us!", text(guide, R.id.guide_survey_confirm));
        // Ten seconds of looper time let the delayed switch from the thanks text to
        // GuideLegendFragment run.
        GuideTests.passTime(10000);
        assertTrue(shown(guide) instanceof GuideLegendFragment);
    }

    /** A two-choice survey for one game: Yes sends 1. */
    @Test
    public void twoChoiceSurvey() {
        GuideTests.install("tv.zalvetra.sample.dungeonhop", "2.1");
        GuideActivity guide = GuideTests.open("tv.zalvetra.sample.dungeonhop").get();
        assertTrue(shown(guide) instanceof TwoChoiceSurvey);
        assertEquals("Yes", text(guide, R.id.guide_survey_yesno_btn_yes));
        guide.findViewById(R.id.guide_survey_yesno_btn_yes).performClick();
        GuideTests.settle();
        // Yes is recorded as "1" under survey-again, and this survey's thanks text differs from
        // the five-choice one.
        assertEquals("1", Catalogue.get().surveyAnswers().get("survey-again"));
        assertEquals("Thanks!", text(guide, R.id.guide_survey_confirm));
    }
}
