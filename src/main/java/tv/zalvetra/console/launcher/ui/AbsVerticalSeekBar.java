/*
 * Turns touch gestures into progress: a down starts tracking, moves and the up update the value,
 * and a cancel stops tracking without a final update. Subclasses hook the start and stop.
 */
package tv.zalvetra.console.launcher.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Vertical progress bar the user drags: a touch sets the progress from its height on the bar
 * (top = 0).
 */
public abstract class AbsVerticalSeekBar extends VerticalProgressBar {

    public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void onStartTracking() {
    }

    void onStopTracking() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so the touch can reach other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTracking();
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                onStopTracking();
                setPressed(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                onStopTracking();
                setPressed(false);
                break;
        }
        // Every event is consumed, including unhandled actions, which keeps the rest of the
        // gesture coming here.
        return true;
    }

    private void trackTouch(MotionEvent event) {
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        // The touch is measured inside the padding; e.g. height 220 with padding 10 top and bottom
        // leaves 200, a touch at y 110 gives 0.5, and with max 100 the progress becomes 50. A zero
        // or negative span gives 0.
        float scale = available > 0 ? (event.getY() - getPaddingTop()) / available : 0.0f;
        // Clamping turns drags above or below the bar into 0 or max.
        scale = Math.max(0.0f, Math.min(1.0f, scale));
        setProgressFrom((int) (scale * getMax()), true);
    }
}
