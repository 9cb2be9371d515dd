/*
 * Wraps one button's Drawable as ButtonImages.forKeyCode hands it out; each call makes a new
 * wrapper.
 */
package tv.zalvetra.console.api;

import android.graphics.drawable.Drawable;

/**
 * The picture of one controller button. drawable is null when the controller data has no picture
 * for the button.
 */
public class ButtonImage
{
    public Drawable drawable;

    ButtonImage(Drawable drawable)
    {
        this.drawable = drawable;
    }
}
