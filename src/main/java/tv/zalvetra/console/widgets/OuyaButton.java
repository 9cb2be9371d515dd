/*
 * A button that styles itself from its attributes and turns touch-up events into clicks. While
 * focused it runs and draws a focus animation. Every click or focus listener it is given gets
 * wrapped so that the event is logged first.
 */
package tv.zalvetra.console.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

import tv.zalvetra.console.widgets.util.FocusAnimationHelper;
import tv.zalvetra.console.widgets.util.TextViewStyler;

/**
 * Styleable button. 
 */
public class OuyaButton extends Button {

    /**
     * Static, so it is shared by every button; while true, FocusSoundListener skips focus events
     * on all instances.
     */
    public static boolean suppressFocusSound = false;
    
    protected FocusAnimationHelper getFocusAnimation() {
        return focusAnimation;
    }
    
    private FocusAnimationHelper focusAnimation;

    public OuyaButton(Context context, AttributeSet attrs) {
        // Uses the platform's button style attribute as the default style.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public OuyaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TextViewStyler.applyStyle(this, attrs, defStyle);
        // Set in the constructor, so every instance turns a touch up into a click.
        setOnTouchListener(new OuyaButtonTouchListener(this));

        focusAnimation = new FocusAnimationHelper(this);
        // Every button's helper gets a wipe speed of 0.8; subclasses can reach the helper through
        // getFocusAnimation.
        focusAnimation.setAnimWipeSpeed(0.8f);
    }

    /**
     * Turning this off only hides the border, because onFocusChanged still starts and stops the
     * animation.
     */
    private boolean showSelectionBorder = true;
    protected void setShowSelectionBorder(boolean show) {
        showSelectionBorder = show;
    }
 
    // ##########################
    // Added focus animation when
    // buttons are focused
    // ##########################
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The animation runs only while the button holds focus.
        if (gainFocus) {
            focusAnimation.start();
        } else {
            focusAnimation.stop();
        }
    }
    
    // ##############
    // Button events
    // ##############
    
    @Override
    public void setOnClickListener(OnClickListener l) {
        // Any listener is wrapped, even null, so hasOnClickListeners is then true and clicks are
        // logged.
        super.setOnClickListener(new ClickSoundListener(this, l));
    }
    
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Wrapping even a null listener means focus events are still logged.
        super.setOnFocusChangeListener(new FocusSoundListener(this, l));
    }

    // ######################
    // Rendering focus border
    // ######################

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so the border lies over the button's own content.
        if (isFocused() && showSelectionBorder) {
            focusAnimation.draw(canvas);
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Keeps the helper's drawing size equal to the button's current width and height.
        focusAnimation.setSize(w, h);
    }
}
