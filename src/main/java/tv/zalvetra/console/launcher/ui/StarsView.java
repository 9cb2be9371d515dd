/*
 * Draws a five-star rating followed by a parenthesised count, either as a view or straight onto a
 * canvas through static methods. Two StarStyle sets, default and large, are built on first use and
 * shared by every caller, and the view uses the large one. The static path caches count layouts by
 * style, count and gold flag. The view builds a new layout whenever its count changes and measures
 * itself to fit the stars and text exactly.
 */
package tv.zalvetra.console.launcher.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;

import java.util.Dictionary;
import java.util.Hashtable;

import tv.zalvetra.console.R;
import tv.zalvetra.console.StyleableAttrs;

public class StarsView extends View {
    
    private static boolean initialized;
    static StarStyle defaultStyle;
    static StarStyle largeStyle;
    
    /**
     * Keyed by style, count and gold flag; entries are only added, never removed.
     */
    private static Dictionary layoutCache = new Hashtable();
    private static BackgroundSettings cacheKey = new BackgroundSettings();

    private Layout layout;
    private StarStyle style;

    private double rating;
    private int contentWidth, contentHeight;
    
    @SuppressWarnings("UnusedDeclaration")
    public StarsView(Context context) {
        this(context, null);
    }
    @SuppressWarnings("UnusedDeclaration")
    public StarsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public StarsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyles(context);
        // The paints set below belong to the static largeStyle, so each new StarsView's attributes
        // change them for all its users.
        style = largeStyle;

        TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableAttrs.StarsView, defStyle, 0);
        // Attribute index 1 is the text color and index 0 the text size; each falls back to its
        // resource default when absent.
        style.textPaint.setColor(array.getColor(1, getResources().getColor(R.color.app_tile_ratings)));
        float textSize = array.getDimensionPixelSize(0, getResources().getDimensionPixelSize(R.dimen.star_view_text_size_xl));
        style.textPaint.setTextSize(textSize);
        style.goldTextPaint.setTextSize(textSize);

        array.recycle();
        // Starts with a count of 0, in the text size just set, so the width and height have a
        // layout to measure.
        layout = countLayout(style, 0);
        updateWidth();
        this.contentHeight = getPaddingTop() + Math.max(style.starHeight, layout.getHeight()) + getPaddingBottom();
    }
    
    public void setRating(double rating) {
        this.rating = rating;
        invalidate();
    }
    
    public void setRatingCount(int count) {
        // Built outside the cache; width and measurement are then redone because the text width
        // changes.
        this.layout = countLayout(style, count);
        updateWidth();
        requestLayout();
        invalidate();
    }
    
    private void updateWidth() {
        // Example: stars 20 px wide and 4 px apart, with 6 px before 30 px of text, give 100 + 16
        // + 6 + 30 = 152 px plus left and right padding.
        this.contentWidth = getPaddingLeft() + style.starWidth * 5 + style.starPadding * 4 + style.textPadding + (int) layout.getLineWidth(0) + getPaddingRight();
    }
    
    static void initStyles(Context context) {
        if (!initialized) {
            context.getResources();
            defaultStyle = new StarStyle(context,
                    R.drawable.star_full, R.drawable.star_half, R.drawable.star_empty, 
                    R.dimen.star_view_star_padding, R.dimen.star_view_text_size, R.dimen.star_view_text_padding);
            largeStyle = new StarStyle(context,
                    R.drawable.star_full_xl, R.drawable.star_half_xl, R.drawable.star_empty_xl, 
                    R.dimen.star_view_star_padding, R.dimen.star_view_text_size_xl, R.dimen.star_view_text_padding);
            initialized = true;
        }
    }
    

    public static void drawRating(Context context, Canvas canvas, double rating, int ratingCount, boolean gold, StarsSize starsSize) {
        initStyles(context);
        StarStyle style = starsSize.getBackdrop(context);
        Layout layout = obtainLayout(style, ratingCount, gold);
        // Stars and text share a row as tall as the taller of the two, and drawStars centers the
        // stars vertically in it.
        int height = Math.max(style.starHeight, layout.getHeight());
        drawStars(canvas, rating, height, layout, style);
    }
        
    private static void drawStars(Canvas canvas, double rating, int height, Layout layout, StarStyle style) {
        int x = 0;
        int y = (height - style.starHeight) / 2;
        Drawable star;
        for (int i = 0; i < 5; i++) {
            // Each star uses what remains of the rating, which then drops by one. Example: 3.3
            // gives three full, one half and one empty, while 3.7 gives four full and one empty.
            if (rating > 0.5) {
                star = style.drawableFull;
            } else if (rating > 0) {
                star = style.drawableHalf;
            } else {
                star = style.drawableEmpty;
            }
            rating--;
            star.setBounds(x, y, x + style.starWidth, y + style.starHeight);
            star.draw(canvas);
            x += style.starWidth;
            if (i < 4) {
                x += style.starPadding;
            }
        }
        
        //draw rating count text
        canvas.save();
        // The text starts textPadding after the last star, and restore undoes the translation for
        // later drawing.
        canvas.translate(x + style.textPadding, 0);
        layout.draw(canvas);
        canvas.restore();
    }
    
    @SuppressWarnings("UnusedDeclaration")
    public static float measureHeight(Context context, StarsSize starsSize, int ratingCount) {
        initStyles(context);
        StarStyle style = starsSize.getBackdrop(context);
        Layout layout = obtainLayout(style, ratingCount, false);
        return Math.max(style.starHeight, layout.getHeight());
    }
    
    private static Layout obtainLayout(StarStyle style, int ratingCount, boolean gold) {
        // One static key is filled for each lookup; what gets stored is cacheKey.copy(), not the
        // key the next lookup overwrites.
        cacheKey.setValues(style, ratingCount, gold);
        Layout layout = (Layout) layoutCache.get(cacheKey);
        if (layout == null) {
            layout = buildLayout(style, ratingCount, gold);
            layoutCache.put(cacheKey.copy(), layout);
        }
        return layout;
    }
    
    private static Layout countLayout(StarStyle style, int ratingCount) {
        return buildLayout(style, ratingCount, false);
    }
    
    private static Layout buildLayout(StarStyle style, int ratingCount, boolean gold) {
        // A width of Integer.MAX_VALUE keeps the count on one line, so getLineWidth(0) measures
        // all of it.
        return new StaticLayout("(" + ratingCount + ")", gold ? style.goldTextPaint : style.textPaint, 
                Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawStars(canvas, rating, contentHeight, layout, style);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + contentWidth + getPaddingRight();
        int height = getPaddingTop() + contentHeight + getPaddingBottom();
        // EXACTLY specs ignore the parent's constraints, so the view always takes its content
        // size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
