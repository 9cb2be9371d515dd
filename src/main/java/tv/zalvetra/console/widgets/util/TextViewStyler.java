package tv.zalvetra.console.widgets.util;

import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import tv.zalvetra.console.util.OuyaTextViewAttrs;

/**
 * This helper allows to apply xml properties for ouya style text view
 */
public class TextViewStyler {
    public static void applyStyle(final TextView view, final AttributeSet attrs, final int defStyle) {
        TypedArray array = view.getContext().obtainStyledAttributes(attrs, OuyaTextViewAttrs.OuyaTextView, defStyle, 0);
        // Index 0 holds the typeface name, index 1 turns on stroked text
        String fontName = array.getString(0);
        if (fontName != null) {
            FontManager fm = FontManager.getInstance();
            Typeface font = fm.getTypeface(view.getContext(), fontName);
            view.setTypeface(font);
        }
        // Boolean.valueOf yields false for null or any text other than "true" in any case, so
        // stroked text is applied only when the attribute reads true.
        Boolean shadow = Boolean.valueOf(array.getString(1));
        if (shadow) {
            view.getPaint().setStyle(Paint.Style.STROKE);
            view.getPaint().setStrokeWidth(2);
        }
        array.recycle();
    }
}
