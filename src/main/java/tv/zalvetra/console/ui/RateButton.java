/*
 * Draws a focusable star-rating control driven by D-pad input. When inactive it shows the current
 * stars, or one empty star and a label if no rating is set; a click activates it and seeds three
 * stars if none exist. While active, left and right presses change the count within 1 to 5, arrows
 * show which way it can still move, and releasing B cancels or releasing A confirms through a
 * RatingListener. The view registers itself as its own click, focus and key listener and forwards
 * clicks and focus changes to listeners stored by the overridden setters.
 */
package tv.zalvetra.console.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

import tv.zalvetra.console.util.DimenResources;
import tv.zalvetra.console.util.DrawableResources;
import tv.zalvetra.console.util.StringResources;
import tv.zalvetra.console.widgets.util.FocusAnimationHelper;

public class RateButton extends View implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    private Paint activePaint, inactivePaint;
    private Paint textPaint;
    private Drawable fullStar, emptyStar;
    private Drawable rightArrow, leftArrow;
    private boolean active;
    /**
     * Null means no rating has been chosen; once set, setStars keeps the value between 1 and 5,
     * and setStars(null) clears it again.
     */
    private Integer stars;
    private int width, height;
    private int totalWidth;
    private float centerY;
    private Rect bounds;
    private RatingListener ratingListener;
    private OnClickListener clickListener;
    private OnFocusChangeListener focusListener;
    private FocusAnimationHelper focusHelper;
    private int starSpacing, starPadding;
    private int textStartX;
    private int textOffsetY;
    private String label;

    private int arrowPadding;
    private int arrowWidth;

    public RateButton(Context context) {
        super(context);
        this.initialize();
    }

    public RateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public RateButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        this.initialize();
    }

    private void initialize() {
        // Manual hardware acceleration
        if (!this.isInEditMode()) {
            // isInEditMode is true inside layout tools, where no hardware layer is set.
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        Resources res = this.getResources();
        emptyStar = res.getDrawable(DrawableResources.rating_star_empty);
        fullStar = res.getDrawable(DrawableResources.rating_star_full);
        leftArrow = res.getDrawable(DrawableResources.rating_arrow_left);
        rightArrow = res.getDrawable(DrawableResources.rating_arrow_right);

        activePaint = new Paint();
        activePaint
                .setColor(res.getColor(tv.zalvetra.console.util.ColorResources.active_orange));
        inactivePaint = new Paint();
        inactivePaint
                .setColor(res.getColor(tv.zalvetra.console.util.ColorResources.genre_grey));
        textPaint = new Paint();
        textPaint.setColor(res
                .getColor(tv.zalvetra.console.util.ColorResources.button_text_color));
        textPaint.setTypeface(Typeface.createFromAsset(res.getAssets(),
                "fonts/FuturaStd-Bold.otf"));
        // COMPLEX_UNIT_PX makes applyDimension return its input unchanged, so the text size is
        // just the dimen's pixel size.
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                res.getDimensionPixelSize(DimenResources.rate_button_text_size),
                res.getDisplayMetrics()));
        label = res.getString(StringResources.rate_allcaps);

        Rect r = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), r);
        // Half the label's glyph height; onDraw adds it to centerY so the text sits vertically
        // centred.
        textOffsetY = r.height() / 2;

        arrowPadding = res.getDimensionPixelSize(DimenResources.rate_button_arrow_padding);
        starPadding = res.getDimensionPixelSize(DimenResources.rate_button_star_padding);
        width = res.getDimensionPixelSize(DimenResources.rate_button_width);
        // Each of the five stars gets a fifth of the base width, taken before padding is added; a
        // base of 250 px gives 50 px per star, and width then becomes 250 plus twice starPadding.
        starSpacing = width / 5;
        width += starPadding * 2;
        // One arrowPadding on each side of each arrow, plus both arrow widths, surrounds the star
        // area.
        totalWidth = width + (arrowPadding * 4) + leftArrow.getIntrinsicWidth()
                + rightArrow.getIntrinsicWidth();
        height = res.getDimensionPixelSize(DimenResources.rate_button_height);
        float textWidth = textPaint.measureText(label);
        // Centres the label between the hint star's right edge and the rect's right edge. With
        // width 270, text 100, starSpacing 50 and starPadding 10, the result is (270-100-50-10)/2
        // = 55, leaving 55 px on each side.
        textStartX = (width - (int) textWidth - starSpacing - starPadding) / 2;
        this.centerY = height / 2f;
        int offset = starSpacing / 2;
        // Star and arrow bounds are centred on y=0, so onDraw translates to centerY before drawing
        // them; stars are squares of starSpacing.
        this.fullStar.setBounds(0, -offset, starSpacing, offset);
        emptyStar.setBounds(0, -offset, starSpacing, offset);

        arrowWidth = leftArrow.getIntrinsicWidth();
        offset = leftArrow.getIntrinsicHeight() / 2;
        this.leftArrow.setBounds(0, -offset, arrowWidth, offset);
        rightArrow.setBounds(0, -offset, arrowWidth, offset);
        // Background rect covers only the star area; onDraw shifts past the left arrow slot before
        // drawing it.
        bounds = new Rect(0, 0, this.width, this.height);

        focusHelper = new FocusAnimationHelper(this);

        this.setFocusable(true);
        this.setClickable(true);
        super.setOnClickListener(this);
        super.setOnFocusChangeListener(this);
        super.setOnKeyListener(this);
    }

    public Integer getStars() {
        return stars;
    }

    /**
     * Listeners and the redraw fire only when the stored rating changes; setStars(9), for example,
     * is clamped, stored and reported as 5.
     */
    public void setStars(Integer stars) {
        if (stars == null) {
            if (this.stars != null) {
                this.stars = null;
                if (this.ratingListener != null) {
                    this.ratingListener.onStarsChanged(null);
                }
                this.invalidate();
            }
        } else {
            // Bounds check
            if (stars.intValue() < 1) {
                stars = 1;
            } else if (stars.intValue() > 5) {
                stars = 5;
            }
            if (this.stars == null || this.stars != stars) {
                this.stars = stars;
                if (this.ratingListener != null) {
                    this.ratingListener.onStarsChanged(this.stars);
                }
                this.invalidate();
            }
        }
    }

    public boolean getActive() {
        return active;
    }

    /**
     * onActiveChanged fires here only on activation, so losing focus deactivates without
     * notifying. Activating directly requires stars to be set first, because active drawing and
     * key handling unbox it.
     */
    public void setActive(boolean active) {
        this.active = active;

        if (active && this.ratingListener != null) {
            this.ratingListener.onActiveChanged(active);
        }

        this.invalidate();
    }

    public void setOnRatingChangedListener(RatingListener ratingListener) {
        this.ratingListener = ratingListener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The view registered itself via super in initialize, so these setters only store the
        // outside listener; onClick and onFocusChange forward to it after their own work.
        this.clickListener = l;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        this.focusListener = l;
    }

    @Override
    public void onClick(View v) {
        // Seeding three stars gives active mode a value to unbox in onDraw and onKey.
        if (this.stars == null) {
            this.setStars(3);
        }

        this.setActive(true);

        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Dismiss the rating UI
        if (!hasFocus) {
            this.setActive(false);
        }

        if (hasFocus) {
            focusHelper.start();
        } else {
            focusHelper.stop();
        }

        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    // Force complete invalidation after gaining/losing window focus
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        this.invalidate();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // When inactive, keys fall through to normal handling, so the D-pad can move focus away.
        if (!active) {
            return false;
        }

        // Disable key repeats
        if (event.getRepeatCount() != 0) {
            // Held keys are consumed without effect, so one press changes the rating by at most
            // one step.
            return true;
        }

        int action = event.getAction();

        if (action == KeyEvent.ACTION_DOWN) {
            // Handle rating change
            int newStars = this.stars;
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                newStars--;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                newStars++;
            }
            // Any other key-down, such as up or down, re-stores the same count; because the event
            // is still consumed below, focus cannot leave while active. setStars clamps 5+1 back
            // to 5.
            this.setStars(newStars);
        } else if (action == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                // B and A end active mode by setting the field directly rather than through
                // setActive, so B reports onActiveChanged(false), A reports onStarsConfirmed, and
                // the rating stays as it was.
                this.active = false;

                if (ratingListener != null) {
                    this.ratingListener.onActiveChanged(this.active);
                }
            } else if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                this.active = false;

                if (ratingListener != null) {
                    this.ratingListener.onStarsConfirmed(this.stars);
                }
            }
        }

        this.invalidate();
        // While active, every key is consumed, including keys that changed nothing.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the size is always totalWidth by height.
        this.setMeasuredDimension(this.totalWidth, this.height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (active) {
            // Arrows
            canvas.save();
            // Arrows are placed in full-view coordinates, before the shift into the star area
            // below.
            canvas.translate(0, this.centerY);
            // The right arrow is drawn only when more stars are possible, at the right edge minus
            // its padding; the left arrow is drawn only above one star.
            if (stars < 5) {
                canvas.save();
                canvas.translate(totalWidth - arrowPadding - arrowWidth, 0);
                rightArrow.draw(canvas);
                canvas.restore();
            }

            if (stars > 1) {
                canvas.translate(arrowPadding, 0);
                leftArrow.draw(canvas);
            }
            canvas.restore();
        }

        // Skips the left arrow slot (padding, arrow, padding) whether or not arrows are drawn, so
        // the star area never shifts between states.
        canvas.translate(arrowWidth + (arrowPadding * 2), 0);

        if (active) {
            canvas.drawRect(bounds, activePaint);
        } else {
            canvas.drawRect(bounds, inactivePaint);
        }

        // The focus highlight needs both window focus and view focus; onWindowFocusChanged
        // invalidates so this is re-evaluated.
        if (hasWindowFocus() && this.hasFocus()) {
            focusHelper.draw(canvas);
        }

        if (stars != null) {
            canvas.translate(starPadding, this.centerY);
            // Steps starSpacing per star and fills the first stars entries; 3 stars draws full,
            // full, full, empty, empty.
            for (int i = 0; i < 5; ++i) {
                if (i < stars) {
                    fullStar.draw(canvas);
                } else {
                    emptyStar.draw(canvas);
                }
                canvas.translate(starSpacing, 0);
            }
        } else {
            // Render a hint to the player that they should interact with this
            canvas.translate(starPadding, this.centerY);
            emptyStar.draw(canvas);
            // Moves past the hint star plus textStartX, and down by textOffsetY so the label's
            // baseline centres its glyphs on centerY.
            canvas.translate(starSpacing + textStartX, textOffsetY);
            canvas.drawText(label, 0, 0, textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Sized to the star area rather than w and h, because the highlight is drawn after the
        // shift over bounds.
        focusHelper.setSize(this.width, this.height);
    }
}
