/*
 * Shows a survey question answered with a star rating and submits the chosen star count through
 * the shared GuideFragment flow. The factory stores title, question, labels and legend in fields,
 * which onActivityCreated and onResume then apply to the inflated views. Focus and activation
 * changes on the rating bar switch the controller legend between a select hint and submit/cancel
 * hints, and keep a text label in step with the current star count. Confirming the stars calls
 * submitAnswer, which hides the form and sends the answer.
 */
package tv.zalvetra.console.launcher.guide.survey;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.ControllerButtonLegend;
import tv.zalvetra.console.ui.RateButton;
import tv.zalvetra.console.ui.RatingListener;
import tv.zalvetra.console.widgets.OuyaTextView;

public class FiveChoiceSurvey extends GuideFragment
        implements View.OnFocusChangeListener, RatingListener {
    private static final String TAG = FiveChoiceSurvey.class.getSimpleName();

    private String title;
    private String question;
    private String[] starLabels;
    private ControllerButtonLegend legend;

    private View container;
    private OuyaTextView questionText;
    private RateButton ratingBar;
    private OuyaTextView starText;
    private OuyaTextView confirmText;

    public FiveChoiceSurvey() {}

    /**
     * Values are kept in plain fields rather than fragment arguments, so they exist only on this
     * instance.
     */
    public static FiveChoiceSurvey newInstance(String surveyId, String title, String question,
            String[] starLabels, String successText, ControllerButtonLegend legend,
            GuideFragmentListener l) {
        FiveChoiceSurvey fragment = new FiveChoiceSurvey();
        fragment.title = title;
        fragment.question = question;
        fragment.starLabels = starLabels;
        fragment.legend = legend;

        fragment.setSuccessText(successText);
        fragment.setSurveyId(surveyId);
        fragment.setListener(l);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_survey_stars, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base call must run first: it loads the fade and confirm times and the purchase
        // service that submitAnswer uses later.
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        container = view.findViewById(R.id.guide_survey_stars_container);
        OuyaTextView titleText = (OuyaTextView) view.findViewById(R.id.guide_survey_stars_title);
        questionText = (OuyaTextView) view.findViewById(R.id.guide_survey_stars_question);
        ratingBar = (RateButton) view.findViewById(R.id.guide_survey_stars_bar);
        starText = (OuyaTextView) view.findViewById(R.id.guide_survey_star_text);
        confirmText = (OuyaTextView) view.findViewById(R.id.guide_survey_confirm);

        titleText.setText(title);

        ratingBar.setOnFocusChangeListener(this);
        ratingBar.setOnRatingChangedListener(this);
    }

    @Override
    protected TextView getConfirmView() {
        return confirmText;
    }

    @Override
    protected View getContainerView() {
        return container;
    }

    @Override
    public void onResume() {
        super.onResume();

        questionText.setText(question);
        getView().animate().alpha(1.0f)
                           .setDuration(getFadeTimeMs())
                           .start();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            legend.setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A);
            legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, R.string.guide_survey_stars_select);
        }
    }

    @Override
    public void onActiveChanged(boolean active) {
        if (active) {
            legend.setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);
            legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, R.string.guide_survey_submit);
            legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_B, R.string.cancel);

            // Star counts start at one while the labels start at index zero, so three stars shows
            // starLabels[2]; starLabels needs an entry for every star count the bar can report.
            starText.setText(starLabels[ratingBar.getStars() - 1]);
            starText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's layout space; the focus handler is reused with a null
            // view, which it never reads, to restore the select hint.
            starText.setVisibility(View.INVISIBLE);
            onFocusChange(null, true);
        }
    }

    @Override
    public void onStarsConfirmed(int stars) {
        submitAnswer(ratingBar.getStars());
    }

    @Override
    public void onStarsChanged(Integer newValue) {
        // A null value leaves the previous label showing.
        if (newValue != null) {
            starText.setText(starLabels[newValue - 1]);
        }
    }

    @Override
    public boolean canSubmit() {
        // Submitting is allowed only while the rating bar is active.
        return ratingBar.getActive();
    }
}
