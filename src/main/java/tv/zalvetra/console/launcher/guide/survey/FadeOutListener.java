/*
 * Waits for the fade-out started by DismissRunnable to end, then tells the survey fragment's
 * listener that the survey is finished.
 */
package tv.zalvetra.console.launcher.guide.survey;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class FadeOutListener extends AnimatorListenerAdapter {
	final DismissRunnable runnable;
	
	FadeOutListener(DismissRunnable runnable) {
		this.runnable = runnable;
	}
	
    @Override
    public void onAnimationEnd(Animator animation) {
        ((GuideFragment) runnable.callback.fragment).listener.onFinished();
    }
}
