/*
 * Base for the guide survey fragments: loads fade and confirm timings, keeps a weak reference to
 * the view, and sends the chosen answer to the survey endpoint. Subclasses supply the form
 * container and confirmation view and call submitAnswer, which hands a SurveyResponseCallback to
 * the purchase service; that callback and the DismissRunnable it posts read this class's
 * package-private fields.
 */
package tv.zalvetra.console.launcher.guide.survey;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.PurchaseServiceConnection;

public abstract class GuideFragment extends Fragment {
    static final String TAG = GuideFragment.class.getSimpleName();

    private PurchaseServiceConnection purchaseService;

    GuideFragmentListener listener;

    int fadeTimeMs;
    int confirmTimeMs;

    private String surveyId;
    String successText;

    /**
     * Refreshed in onResume; held weakly so that late network callbacks can tell whether the view
     * still exists.
     */
    WeakReference viewRef;

    Handler handler;

    public GuideFragment() {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Resources r = getResources();
        fadeTimeMs = r.getInteger(R.integer.guide_fade_time_ms);
        confirmTimeMs = r.getInteger(R.integer.guide_survey_confirm_time_ms);

        // The handler is created here, so delayed dismissal runs on the thread that calls
        // onActivityCreated.
        handler = new Handler();

        purchaseService = PurchaseServiceConnection.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        viewRef = new WeakReference<View>(getView());
    }


    protected abstract View getContainerView();
    protected abstract TextView getConfirmView();
    protected final int getFadeTimeMs() {
        return fadeTimeMs;
    }

    protected final void setListener(GuideFragmentListener l) {
        listener = l;
    }
    protected final void setSurveyId(String id) {
        surveyId = id;
    }
    protected final void setSuccessText(String text) {
        successText = text;
    }

    public boolean canSubmit() {
        return false;
    }
    /**
     * Needs onActivityCreated to have run, since it uses the purchase service and the subclass
     * views.
     */
    protected final void submitAnswer(int answer) {
        // Hide the form, and display the submitting message
        getContainerView().setVisibility(View.GONE);
        TextView result = getConfirmView();
        result.setVisibility(View.VISIBLE);
        result.setText(R.string.guide_survey_submitting);

        try {
            JSONObject route = new JSONObject();
            // A survey id of abc gives the path /api/v1/survey_answers/abc; the answer goes as a
            // string, so 4 becomes "4".
            route.put("path", String.format("/api/v1/survey_answers/%s", surveyId));
            JSONObject parameters = new JSONObject();
            parameters.put("answer", Integer.toString(answer));

            purchaseService.consumeItem(route, parameters, new SurveyResponseCallback(this));
        } catch (JSONException je) {
            Log.e(TAG, "Error building survey response", je);
        }
    }
}
