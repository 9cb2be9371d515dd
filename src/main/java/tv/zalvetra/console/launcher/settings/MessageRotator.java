/*
 * Self-rescheduling runnable that shows the activity's messages one at a time, every four seconds,
 * with a fade in and a fade out. Each run reposts itself before reading the list under the
 * activity's lock, so the loop keeps ticking while the list is empty. pause stops the loop and
 * hides the message view.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

import java.util.List;

import tv.zalvetra.console.R;
import tv.zalvetra.console.widgets.OuyaTextView;

class MessageRotator implements Runnable {
    final UpdateActivity activity;
    int index;
    AnimationSet animation;
    private boolean paused;

    MessageRotator(UpdateActivity activity) {
        this.activity = activity;
        this.index = 0;
        this.paused = false;
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        // Fade in lasts 1000 ms, and fade out starts at 3000 ms and lasts 1000 ms, so one cycle
        // ends at 4000 ms, matching the repost delay in run.
        fadeOut.setStartOffset(3000);
        fadeOut.setDuration(1000);
        animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
    }

    void pause() {
        paused = true;
        activity.findViewById(R.id.update_message).setVisibility(View.GONE);
    }

    void resume() {
        // This only clears the flag. A paused run did not repost itself, so the loop starts again
        // only when run is posted again.
        paused = false;
    }

    @Override
    public void run() {
        if (!paused) {
            activity.handler.postDelayed(this, 4000);
            String message = null;
            OuyaTextView view = null;
            synchronized (activity) {
                List messages = activity.messages;
                if (messages != null && messages.size() != 0) {
                    // The index advances before the read, so with three messages and index 0 the
                    // order shown is 1, 2, 0. With one message the index stays 0.
                    index += 1;
                    index = index % messages.size();
                    message = (String) messages.get(index);
                    view = (OuyaTextView) activity.findViewById(R.id.update_message);

                }
                else {
                    return;
                }
            }
            view.setVisibility(View.VISIBLE);
            view.setText(message);
            view.startAnimation(animation);
        }
    }
}
