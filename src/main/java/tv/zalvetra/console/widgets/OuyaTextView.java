/*
 * A TextView whose every constructor ends in the three-argument one, where TextViewStyler styles
 * the view after the platform constructor has set it up.
 */
package tv.zalvetra.console.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import tv.zalvetra.console.widgets.util.TextViewStyler;

/**
 * TextView taking the typeface and hollow attributes.
 */
public class OuyaTextView extends TextView {

    public OuyaTextView(Context context) {
        this(context, null);
    }

    public OuyaTextView(Context context, AttributeSet attrs) {
        // Falls back to the platform textViewStyle attribute when the caller gives none.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public OuyaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TextViewStyler.applyStyle(this, attrs, defStyle);
    }
}
