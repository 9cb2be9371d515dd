/*
 * Forwards progress and tracking callbacks from AbsVerticalSeekBar to a single listener, passing
 * itself as the source. When no listener is set, the callbacks are dropped.
 */
package tv.zalvetra.console.launcher.ui;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalSeekBar extends AbsVerticalSeekBar {
    
    private VerticalSeekBarListener listener;
    
    public VerticalSeekBar(Context context) {
        this(context, null);
    }
    
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }
    
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    void onProgressChanged(float progress, boolean fromUser) {
        super.onProgressChanged(progress, fromUser);
        if (listener != null) {
            // Runs after the superclass has handled the change, and reports getProgress() rather
            // than the float passed in.
            listener.onProgressChanged(this, getProgress(), fromUser);
        }
    }
    
    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnSeekBarChangeListener(VerticalSeekBarListener listener) {
        this.listener = listener;
    }

    @Override
    void onStartTracking() {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    @Override
    void onStopTracking() {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }
}
