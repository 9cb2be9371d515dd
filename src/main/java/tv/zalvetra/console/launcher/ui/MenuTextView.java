/*
 * A text view for menu entries that shows an animated focus highlight while it is focused or
 * selected. Changes in focus or selection start or stop the helper, and size changes pass the new
 * dimensions to it. onDraw paints the highlight over the text. Every change calls invalidate so
 * the highlight is redrawn at once.
 */
package tv.zalvetra.console.launcher.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import tv.zalvetra.console.widgets.OuyaTextView;
import tv.zalvetra.console.widgets.util.FocusAnimationHelper;

public class MenuTextView extends OuyaTextView {
    private boolean animationEnabled = true;
    /**
     * Every constructor creates this in init, so it is never null once the view exists.
     */
    private FocusAnimationHelper focusAnimation;

    public MenuTextView(Context context) {
        super(context);
        init();
    }

    public MenuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        focusAnimation = new FocusAnimationHelper(this);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (animationEnabled) {
            if (focused) {
                focusAnimation.start();
            } else {
                focusAnimation.stop();
            }
        }
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (animationEnabled) {
            if (selected) {
                focusAnimation.start();
            } else {
                focusAnimation.stop();
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (animationEnabled) {
            // The helper needs the view's dimensions to size the highlight; this is the only place
            // they reach it.
            focusAnimation.setSize(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Being selected is enough to draw the highlight, so a MenuView can mark its current item
        // even while the text view itself lacks focus.
        if (animationEnabled && (isFocused() || isSelected())) {
            focusAnimation.drawFocus(canvas);
        }
    }
}
