/*
 * Resolves one star-rating size from resources into drawables, pixel sizes and two paints for the
 * count text, all loaded once in the constructor. The fields are public and mutable.
 */
package tv.zalvetra.console.launcher.ui.motion;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import tv.zalvetra.console.R;
import tv.zalvetra.console.widgets.util.FontManager;

/**
 * Star drawables, sizes and count-text paints of one StarsView size.
 */
public class StarStyle {
    public Drawable fullStar;
    public Drawable halfStar;
    public Drawable emptyStar;
    public int starWidth;
    public int starHeight;
    public int starPadding;
    public int textPadding;
    public TextPaint textPaint;
    public TextPaint alternateTextPaint;

    /**
     * All arguments after the context are resource ids: three drawables and three dimensions,
     * which are converted to pixels here.
     */
    public StarStyle(Context context, int starFull, int starHalf, int starEmpty, int starPadding, int textSize,
            int textPadding) {
        Resources res = context.getResources();
        fullStar = res.getDrawable(starFull);
        halfStar = res.getDrawable(starHalf);
        emptyStar = res.getDrawable(starEmpty);
        // The fields hold a single size for all three drawables, taken from the full star's
        // intrinsic size.
        starWidth = fullStar.getIntrinsicWidth();
        starHeight = fullStar.getIntrinsicHeight();
        this.starPadding = res.getDimensionPixelSize(starPadding);
        this.textPadding = res.getDimensionPixelSize(textPadding);

        textPaint = new TextPaint();
        textPaint.setColor(res.getColor(R.color.app_tile_ratings));
        textPaint.setTextSize(res.getDimensionPixelSize(textSize));
        textPaint.setTypeface(FontManager.getInstance().getTypeface(context, "Effra_Std_Rg"));

        alternateTextPaint = new TextPaint();
        // The alternate paint copies every setting of the first, size and typeface included, and
        // differs only in its color.
        alternateTextPaint.set(textPaint);
        alternateTextPaint.setColor(res.getColor(R.color.app_tile_ratings_gold));
    }
}
