/*
 * Bundles the drawables, sizes and paints for one size of star rating, read from resource ids
 * chosen by the caller. Star width and height come from the full-star drawable, and the half and
 * empty stars are drawn with those same bounds. goldTextPaint differs from textPaint only in
 * color.
 */
package tv.zalvetra.console.launcher.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

import tv.zalvetra.console.R;
import tv.zalvetra.console.widgets.util.FontManager;

class StarStyle {
    public Drawable drawableEmpty;
    public Drawable drawableFull;
    public Drawable drawableHalf;
    public int starHeight;
    public int starPadding;

    public int starWidth;
    public int textPadding;
    public TextPaint textPaint;
    public TextPaint goldTextPaint;

    public StarStyle(Context context, int starFull, int starHalf, int starEmpty, int starPadding, int textSize,
            int textPadding) {
        Resources res = context.getResources();
        drawableFull = res.getDrawable(starFull);
        drawableHalf = res.getDrawable(starHalf);
        drawableEmpty = res.getDrawable(starEmpty);
        starWidth = drawableFull.getIntrinsicWidth();
        starHeight = drawableFull.getIntrinsicHeight();
        this.starPadding = res.getDimensionPixelSize(starPadding);

        this.textPadding = res.getDimensionPixelSize(textPadding);
        textPaint = new TextPaint();
        textPaint.setColor(res.getColor(R.color.app_tile_ratings));
        // Applying a pixel unit returns the value unchanged, so the text size equals the dimension
        // in pixels.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(textSize), res.getDisplayMetrics()));
        textPaint.setTypeface(FontManager.getInstance().getTypeface(context, "Effra_Std_Rg"));

        goldTextPaint = new TextPaint();
        // Copies every setting of textPaint, including size and typeface, and then overrides only
        // the color.
        goldTextPaint.set(textPaint);
        goldTextPaint.setColor(res.getColor(R.color.app_tile_ratings_gold));

    }
}
