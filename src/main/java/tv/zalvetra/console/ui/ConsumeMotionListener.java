/*
 * Swallows every generic motion event, such as joystick or trackball movement, sent to the view by
 * returning true, so none of them reaches default handling.
 */
package tv.zalvetra.console.ui;

import android.view.MotionEvent;
import android.view.View;

class ConsumeMotionListener implements View.OnGenericMotionListener {
    final OuyaVideoView videoView;

    ConsumeMotionListener(OuyaVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent motionEvent) {
        // Consume motion events
        return true;
    }
}
