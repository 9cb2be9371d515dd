/*
 * A plain View that hands all drawing to a FocusAnimationHelper and tells it the current size.
 * Showing the view starts the animation, and any other visibility stops it.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import tv.zalvetra.console.widgets.util.FocusAnimationHelper;

public class HighlightView extends View {
    private FocusAnimationHelper mFocusAnimation;

    public HighlightView(Context context) {
        super(context);
        init();
    }

    public HighlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HighlightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mFocusAnimation = new FocusAnimationHelper(this);
        // Sets the wipe speed once, when the view is constructed.
        mFocusAnimation.setAnimWipeSpeed(0.8f);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE and GONE both stop the animation, so it runs only while the view is shown.
        if (visibility == VISIBLE)
            mFocusAnimation.start();
        else
            mFocusAnimation.stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mFocusAnimation.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        mFocusAnimation.setSize(w, h);
    }
}
