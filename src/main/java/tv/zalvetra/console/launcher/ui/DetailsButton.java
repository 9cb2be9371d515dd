/*
 * A button that turns off the standard selection border and instead draws the inherited focus
 * animation over its normal drawing while it holds focus.
 */
package tv.zalvetra.console.launcher.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import tv.zalvetra.console.widgets.OuyaButton;

public class DetailsButton extends OuyaButton{
    public DetailsButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }
    public DetailsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setShowSelectionBorder(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The focus is drawn after super.onDraw, so it sits on top of the button's own content.
        if (isFocused())
            getFocusAnimation().drawFocus(canvas);
    }
}
