/*
 * Shows the survey result text for the answer request, then schedules the fade-out and finish
 * after the confirm delay.
 */
package tv.zalvetra.console.launcher.guide.survey;

import android.os.Bundle;
import android.util.Log;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.BaseCallback;

class SurveyResponseCallback extends BaseCallback {
	final GuideFragment fragment;
	
	SurveyResponseCallback(GuideFragment fragment) {
		this.fragment = fragment;
	}

    @Override
    public void onSuccess(Object response) {
        // The response body is ignored; any success counts as sent.
        onResponseSent((String) response);
    }

	public void onResponseSent(String responseData) {
		showResult(true);
	}

	@Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData) {
		showResult(false);
        Log.e(GuideFragment.TAG, String.format("Error sending survey response: (%d) %s",
                errorCode, errorMessage));
    }

	/**
	 * Success and failure alike post a DismissRunnable after confirmTimeMs, so the survey closes
	 * either way.
	 */
	private void showResult(boolean success) {

        if (success) {
            fragment.getConfirmView().setText(fragment.successText);
        } else {
            fragment.getConfirmView().setText(R.string.guide_survey_error);
        }

        fragment.handler.postDelayed(new DismissRunnable(this),
                fragment.confirmTimeMs);
	}
}
