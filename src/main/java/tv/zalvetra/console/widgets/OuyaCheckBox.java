/*
 * A CheckBox whose every constructor ends in the three-argument one, where TextViewStyler styles
 * the view after the platform constructor has set it up.
 */
package tv.zalvetra.console.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import tv.zalvetra.console.widgets.util.TextViewStyler;

/**
 * CheckBox taking the typeface and hollow attributes.
 */
public class OuyaCheckBox extends CheckBox {

    public OuyaCheckBox(Context context) {
        this(context, null);
    }

    public OuyaCheckBox(Context context, AttributeSet attrs) {
        // Falls back to the platform checkbox style attribute when the caller gives none.
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public OuyaCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TextViewStyler.applyStyle(this, attrs, defStyle);
    }
}
