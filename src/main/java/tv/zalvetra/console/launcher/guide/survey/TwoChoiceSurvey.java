/*
 * Shows a survey question with two buttons and submits 1 for the yes button or 0 for the other
 * through the shared GuideFragment flow. The factory stores title, question, labels and legend in
 * fields that onActivityCreated and onResume apply to the inflated views. Both buttons share one
 * click and one focus listener, so the legend shows a single submit hint whichever has focus, and
 * a click submits at once.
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
import tv.zalvetra.console.widgets.OuyaButton;
import tv.zalvetra.console.widgets.OuyaTextView;

public class TwoChoiceSurvey extends GuideFragment implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = TwoChoiceSurvey.class.getSimpleName();

    private String title;
    private String question;
    private String[] labels;
    private ControllerButtonLegend legend;

    private View container;
    private OuyaTextView questionText;
    private OuyaButton yesButton;
    private OuyaTextView confirmText;

    public TwoChoiceSurvey() {}

    /**
     * choiceLabels needs at least two entries: index 0 labels the no button and index 1 the yes
     * button.
     */
    public static TwoChoiceSurvey newInstance(String surveyId, String title, String question,
            String[] choiceLabels, String successText, ControllerButtonLegend legend,
            GuideFragmentListener l) {
        TwoChoiceSurvey fragment = new TwoChoiceSurvey();
        fragment.title = title;
        fragment.question = question;
        fragment.legend = legend;
        fragment.labels = choiceLabels;

        fragment.setSuccessText(successText);
        fragment.setSurveyId(surveyId);
        fragment.setListener(l);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_survey_yes_no, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base call loads the timings and purchase service that submitAnswer relies on, so it
        // comes before the view setup.
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        container = view.findViewById(R.id.guide_survey_yesno_container);
        OuyaTextView titleText = (OuyaTextView) view.findViewById(R.id.guide_survey_yesno_title);
        questionText = (OuyaTextView) view.findViewById(R.id.guide_survey_yesno_question);
        yesButton = (OuyaButton) view.findViewById(R.id.guide_survey_yesno_btn_yes);
        OuyaButton noButton = (OuyaButton) view.findViewById(R.id.guide_survey_yesno_btn_no);
        confirmText = (OuyaTextView) view.findViewById(R.id.guide_survey_confirm);

        titleText.setText(title);
        noButton.setText(labels[0]);
        yesButton.setText(labels[1]);

        yesButton.setOnClickListener(this);
        yesButton.setOnFocusChangeListener(this);
        noButton.setOnClickListener(this);
        noButton.setOnFocusChangeListener(this);
    }

    @Override
    protected View getContainerView() {
        return container;
    }

    @Override
    protected TextView getConfirmView() {
        return confirmText;
    }

    @Override
    public void onResume() {
        // super.onResume refreshes the weak view reference before the question is set and the view
        // fades in to full opacity.
        super.onResume();

        questionText.setText(question);
        getView().animate().alpha(1.0f)
                           .setDuration(getFadeTimeMs())
                           .start();
    }

    @Override
    public void onClick(View v) {
        // Any click not from the yes button, which here can only be the no button, counts as 0.
        submitAnswer((v == yesButton) ? 1 : 0);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus leaves the legend as it is; the next focused button resets it.
        if (hasFocus) {
            legend.setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A);
            legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_A, R.string.guide_survey_submit);
        }
    }

}
