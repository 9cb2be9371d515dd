/*
 * Fades out the survey view after its result message, then reports the survey finished to the
 * fragment's listener.
 */
package tv.zalvetra.console.launcher.guide.survey;

import android.view.View;

class DismissRunnable implements Runnable {
	final SurveyResponseCallback callback;

    DismissRunnable(SurveyResponseCallback callback) {
    	this.callback = callback;
    }
	@Override
	public void run() {
        View view = (View) callback.fragment.viewRef.get();
        // The weak reference is empty once the view is gone, so finish at once without animating.
        if (view != null) {
            view.animate().alpha(0.0f)
                          .setDuration(((GuideFragment) callback.fragment).fadeTimeMs)
                          .setListener(new FadeOutListener(this))
                          .start();
        } else {
            ((GuideFragment) callback.fragment).listener.onFinished();
        }
	}
}
