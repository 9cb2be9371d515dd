/*
 * An EditText whose every constructor ends in the three-argument one, where TextViewStyler styles
 * the view after the platform constructor has set it up.
 */
package tv.zalvetra.console.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import tv.zalvetra.console.widgets.util.TextViewStyler;

/**
 * EditText taking the typeface and hollow attributes.
 */
public class OuyaEditText extends EditText {

    public OuyaEditText(Context context) {
        this(context, null);
    }

    public OuyaEditText(Context context, AttributeSet attrs) {
        // Falls back to the platform editTextStyle attribute when the caller gives none.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public OuyaEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TextViewStyler.applyStyle(this, attrs, defStyle);
    }
}
