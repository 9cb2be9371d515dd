/*
 * Turns the survey service's JSON reply into a survey fragment in the guide_fragment container. A
 * reply without a uuid, a parse error or a request error each call postSurveyWhenIdle instead, and
 * a finishing activity stops the handling. Only two- and five-choice surveys get a fragment, built
 * with the activity's controller legend and the activity itself.
 */
package tv.zalvetra.console.launcher.guide;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.launcher.guide.survey.FiveChoiceSurvey;
import tv.zalvetra.console.launcher.guide.survey.GuideFragment;
import tv.zalvetra.console.launcher.guide.survey.TwoChoiceSurvey;

class SurveyCallback extends BaseCallback<String> {
    final GuideActivity activity;
    SurveyCallback(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String surveyJSON) {
        try {
            // Checked first because the reply can arrive after the activity has started finishing,
            // when showing a fragment serves no purpose.
            if (activity.isFinishing()) {
                return;
            }
            // A missing title, question, choices or thankyou_note throws JSONException, which is
            // handled the same way as an unparsable reply.
            JSONObject json = new JSONObject(surveyJSON);
            if (!json.has("uuid")) {
                // no survey
                activity.postSurveyWhenIdle();
                return;
            }

            String uuid = json.getString("uuid");
            String title = json.getString("title");
            String question = json.getString("question");
            JSONArray choices = json.getJSONArray("choices");
            String thankYou = json.getString("thankyou_note");

            // Each choice is copied with getString; e.g. choices ["Yes","No"] give a two-element
            // array and the two-choice path.
            String[] choiceText = new String[choices.length()];
            for (int i = 0; i < choiceText.length; i++) {
                choiceText[i] = choices.getString(i);
            }

            GuideFragment surveyFragment = null;
            // Only surveys with two or five choices have a fragment type; others are not shown.
            if (choices.length() == 2) {
                surveyFragment = TwoChoiceSurvey.newInstance(uuid, title, question, choiceText, thankYou,
                        activity.getControllerLegend(), activity);
            } else if (choices.length() == 5) {
                surveyFragment = FiveChoiceSurvey.newInstance(uuid, title, question, choiceText, thankYou,
                        activity.getControllerLegend(), activity);
            }
            // Any other count, e.g. 3 choices, returns here without calling postSurveyWhenIdle, so
            // this reply schedules nothing further.
            if (surveyFragment == null) {
                return;
            }

            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.guide_fragment, surveyFragment);
            ft.commit();
        } catch (JSONException e) {
            Log.e(GuideActivity.TAG, "Unable to parse response", e);
            activity.postSurveyWhenIdle();
        }
    }

    @Override
    public void onError(int code, String message, Bundle optionalData) {
        // A finishing activity gets neither a log entry nor a further survey lookup.
        if (activity.isFinishing()) {
            return;
        }
        Log.e(GuideActivity.TAG, String.format("Failed to request survey info: (%d) %s", code, message));
        activity.postSurveyWhenIdle();
    }
}
