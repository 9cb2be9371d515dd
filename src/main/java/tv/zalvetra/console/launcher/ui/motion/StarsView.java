/*
 * Draws a row of five star drawables followed by a "(count)" label, either as a view or straight
 * onto any canvas through the static helpers. Two shared StarStyle objects are built once on first
 * use and reused by every instance and static call; the view uses the large style and fixes its
 * own size from the star widths, paddings and the measured label. drawStarRow does the drawing for
 * both paths, while measureHeight and drawStars let callers size and paint a row without a view.
 */
package tv.zalvetra.console.launcher.ui.motion;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;

import tv.zalvetra.console.R;
import tv.zalvetra.console.StyleableAttrs;

public class StarsView extends View {
    /**
     * Holds the label built by the latest static drawStars or measureHeight call.
     */
    private static Layout lastLayout;
    private Layout countLayout;
    private int starsWidth;
    private int starsHeight;
    private StarStyle style;
    private double rating;
    private static boolean initialized;
    static StarStyle smallStyle;
    static StarStyle largeStyle;

    public StarsView(Context context) {

        this(context, null);
    }

    public StarsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initStyles(context);
        style = largeStyle;

        countLayout = createCountLayout(style, 0);
        computeWidth();
        starsHeight = getPaddingTop() + Math.max(style.starHeight, countLayout.getHeight()) + getPaddingBottom();

        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.StarsView, defStyle, 0);
        // Attribute index 1 is the text color and 0 the text size; both write into the shared
        // large style's paints, so they affect every view and static draw using that style.
        style.textPaint.setColor(a.getColor(1, getResources().getColor(R.color.app_tile_ratings)));

        float textSize = a.getDimensionPixelSize(0,
                getResources().getDimensionPixelSize(R.dimen.star_view_text_size_xl));
        style.textPaint.setTextSize(textSize);
        style.alternateTextPaint.setTextSize(textSize);

        // The label and size are rebuilt because the first layout was measured before the
        // attribute text size was applied.
        countLayout = createCountLayout(style, 0);
        computeWidth();
        starsHeight = getPaddingTop() + Math.max(style.starHeight, countLayout.getHeight()) + getPaddingBottom();

        a.recycle();
    }

    public void setRating(double rating) {
        this.rating = rating;
        invalidate();
    }

    public void setRatingCount(int count) {
        countLayout = createCountLayout(style, count);
        computeWidth();
        // The label width changes with the number of digits, so a new layout pass is needed, not
        // just a redraw.
        requestLayout();
        invalidate();
    }

    private void computeWidth() {
        // Five stars, four gaps, the text gap and the label width; with starWidth 20, starPadding
        // 4, textPadding 8, label 30 and no padding the width is 154.
        starsWidth = getPaddingLeft() + 5 * style.starWidth + 4 * style.starPadding + style.textPadding + (int)countLayout.getLineWidth(0) + getPaddingRight();
    }

    static void initStyles(Context context) {
        // Runs only once per process; later calls, even with another context, reuse the existing
        // styles.
        if (!initialized) {
            context.getResources();

            smallStyle = new StarStyle(context,
                    R.drawable.star_full, R.drawable.star_half, R.drawable.star_empty,
                    R.dimen.star_view_star_padding, R.dimen.star_view_text_size, R.dimen.star_view_text_padding);

            largeStyle = new StarStyle(context,
                    R.drawable.star_full_xl, R.drawable.star_half_xl, R.drawable.star_empty_xl,
                    R.dimen.star_view_star_padding, R.dimen.star_view_text_size_xl, R.dimen.star_view_text_padding);

            initialized = true;
        }
    }

    public static void drawStars(Context context, Canvas canvas, double rating, int count, boolean small, StyleFactory styleFactory) {
        initStyles(context);

        StarStyle style = styleFactory.getStyle(context);

        lastLayout = createLayout(style, count, small);
        drawStarRow(canvas, rating, Math.max(style.starHeight, lastLayout.getHeight()), lastLayout, style);
    }

    private static void drawStarRow(Canvas canvas, double rating, int height, Layout countLayout, StarStyle style) {
        // Stars are centered vertically in the row; the label is drawn from the top.
        int top = (height - style.starHeight) / 2;

        int left = 0;
        for (int i = 0; i < 5; ++i) {
            // The rating is consumed one unit per star: over 0.5 gives a full star, over 0 a half,
            // else empty. For 3.4 the stars see 3.4, 2.4, 1.4 (full), 0.4 (half), -0.6 (empty);
            // exactly 3.5 also gives a half fourth star.
            Drawable star = rating > 0.5 ? style.fullStar : (rating > 0.0 ? style.halfStar : style.emptyStar);
            --rating;

            star.setBounds(left, top, left + style.starWidth, top + style.starHeight);
            star.draw(canvas);

            left += style.starWidth;
            if (i < 4) {
                left += style.starPadding;
            }
        }

        canvas.save();
        canvas.translate(left + style.textPadding, 0);
        countLayout.draw(canvas);
        canvas.restore();
    }

    public static float measureHeight(Context context, StyleFactory styleFactory, int count) {
        initStyles(context);

        StarStyle style = styleFactory.getStyle(context);
        lastLayout = createCountLayout(style, count);
        // The row height is the taller of a star and the label.
        return Math.max(style.starHeight, lastLayout.getHeight());
    }

    private static Layout createCountLayout(StarStyle style, int count) {
        return createLayout(style, count, false);
    }

    private static Layout createLayout(StarStyle style, int count, boolean small) {
        // Integer.MAX_VALUE width keeps the label on one line; small selects the alternate paint.
        return new StaticLayout("(" + count + ")", small ? style.alternateTextPaint : style.textPaint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawStarRow(canvas, rating, starsHeight, countLayout, style);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's constraints are ignored; the view always takes the size computed from its
        // stars and label.
        super.onMeasure(MeasureSpec.makeMeasureSpec(starsWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(starsHeight, MeasureSpec.EXACTLY));
    }
}
