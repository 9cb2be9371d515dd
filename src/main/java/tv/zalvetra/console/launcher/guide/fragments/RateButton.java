/*
 * Draws a five-star rating control for a remote or gamepad and reports rating changes through a
 * RatingListener. Clicking the control switches it to active mode. In active mode, D-pad left and
 * right change the star count, A confirms the rating and B leaves without confirming. The view
 * registers itself as its own click, focus and key listener, and keeps separately any click and
 * focus listeners set from outside, forwarding to them after its own handling. All geometry is
 * computed once in initialize and only read by onMeasure and onDraw. Horizontally the view is a
 * left-arrow area, a star box and a right-arrow area.
 */
package tv.zalvetra.console.launcher.guide.fragments;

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

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.RatingListener;

public class RateButton extends View implements View.OnClickListener, View.OnFocusChangeListener,
        View.OnKeyListener {

    /**
     * activePaint fills the star box while active and inactivePaint fills it otherwise;
     * borderPaint outlines it when it is inactive but focused.
     */
    private Paint activePaint;
    private Paint inactivePaint;
    private Paint borderPaint;
    private Paint textPaint;

    private Rect bounds;
    private Rect innerBounds;

    private Drawable arrowLeft;
    private Drawable arrowRight;

    private Drawable starEmpty;
    private Drawable starFull;

    /**
     * width is the star box including star padding on both sides; totalWidth adds two arrow areas,
     * each being an arrow with arrowPadding on both sides.
     */
    private int width;
    private int totalWidth;
    private int height;
    private float verticalOffset;

    private int starSpacing;
    private int textOffset;
    private int arrowWidth;

    private int starPadding;
    private int arrowPadding;
    private int textHalfHeight;

    private boolean active;

    private String label;

    /**
     * Null means unrated; any non-null value set through setStars is clamped to 1..5.
     */
    private Integer stars;

    private RatingListener ratingListener;
    private OnClickListener clickListener;
    private OnFocusChangeListener focusListener;

    public RateButton(Context context) {
        super(context);
        initialize();
    }

    public RateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Loads drawables, paints and dimensions and derives every offset that onDraw uses, so
     * resources are read once per instance.
     */
    private void initialize() {
        if (!isInEditMode()) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }

        Resources resources = getResources();

        starEmpty = resources.getDrawable(R.drawable.rating_star_empty);
        starFull = resources.getDrawable(R.drawable.rating_star_full);
        arrowLeft = resources.getDrawable(R.drawable.rating_arrow_left);
        arrowRight = resources.getDrawable(R.drawable.rating_arrow_right);

        int selectedColor = resources.getColor(R.color.active_orange);
        int borderWidth = resources.getDimensionPixelSize(R.dimen.app_tile_selected_border_width);
        borderPaint = new Paint();
        borderPaint.setColor(selectedColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        activePaint = new Paint();
        activePaint.setColor(selectedColor);

        inactivePaint = new Paint();
        inactivePaint.setColor(resources.getColor(R.color.genre_grey));

        textPaint = new Paint();
        textPaint.setColor(resources.getColor(R.color.button_text_color));
        textPaint.setTypeface(Typeface.createFromAsset(resources.getAssets(), "fonts/FuturaStd-Bold.otf"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.rate_button_text_size),
                resources.getDisplayMetrics()));
        label = resources.getString(R.string.rate_allcaps);

        Rect textRect = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), textRect);
        // Half the label's glyph height is used in onDraw to shift the baseline down so the text
        // is centred on the star row.
        textHalfHeight = textRect.height() / 2;

        arrowPadding = resources.getDimensionPixelSize(R.dimen.rate_button_arrow_padding);

        starPadding = resources.getDimensionPixelSize(R.dimen.rate_button_star_padding);
        width = resources.getDimensionPixelSize(R.dimen.rate_button_width);
        // Spacing is taken before padding is added, so five stars fill exactly the configured
        // width; e.g. width 200 gives spacing 40, and padding 10 then makes the box 220.
        starSpacing = width / 5;
        width += starPadding * 2;
        // Example: box 220, arrowPadding 5, both arrows 12 wide gives 220 + 20 + 24 = 264.
        totalWidth = width + arrowPadding * 4 + arrowLeft.getIntrinsicWidth() + arrowRight.getIntrinsicWidth();
        height = resources.getDimensionPixelSize(R.dimen.rate_button_height);
        // Centres the label in the space right of the single empty star shown when unrated: the
        // box width minus the label width, one star and the left padding, halved.
        textOffset = (width - (int)textPaint.measureText(label) - starSpacing - starPadding) / 2;
        verticalOffset = height / 2.0f;

        int halfPadding = starSpacing / 2;
        // Bounds are centred on y = 0, so onDraw can translate to verticalOffset once and draw
        // each drawable at the origin; stars are square, starSpacing on a side.
        starFull.setBounds(0, -halfPadding, starSpacing, halfPadding);
        starEmpty.setBounds(0, -halfPadding, starSpacing, halfPadding);
        arrowWidth = arrowLeft.getIntrinsicWidth();
        int arrowHeight = arrowLeft.getIntrinsicHeight();
        halfPadding = arrowHeight / 2;
        arrowLeft.setBounds(0, -halfPadding, arrowWidth, halfPadding);
        arrowRight.setBounds(0, -halfPadding, arrowWidth, halfPadding);

        bounds = new Rect(0, 0, width, height);
        int innerHalfWidth = borderWidth / 2;
        // Inset by half the stroke width because a stroke is centred on the rectangle edge; this
        // keeps the whole border inside the box.
        innerBounds = new Rect(innerHalfWidth, innerHalfWidth, width - innerHalfWidth, height - innerHalfWidth);

        setFocusable(true);
        setClickable(true);

        // Registers through super because the overridden setters below only store the outside
        // listeners instead of installing them.
        super.setOnClickListener(this);
        super.setOnFocusChangeListener(this);

        super.setOnKeyListener(this);
    }

    public Integer getStars() {
        return stars;
    }

    /**
     * Null clears the rating; other values are clamped, e.g. 0 becomes 1 and 7 becomes 5. The
     * listener is notified and the view redrawn only when the stored value changes.
     */
    public void setStars(Integer stars) {
        if (stars == null) {
            if (this.stars != null) {
                this.stars = null;
                if (ratingListener != null) {
                    ratingListener.onStarsChanged(this.stars);
                }
                invalidate();
            }
        } else {
            if (stars < 1) {
                stars = 1;
            } else if (stars > 5) {
                stars = 5;
            }

            if (this.stars == null || this.stars != stars) {
                this.stars = stars;
                if (ratingListener != null) {
                    ratingListener.onStarsChanged(this.stars);
                }

                invalidate();
            }
        }
    }

    public boolean getActive() {
        return this.active;
    }

    /**
     * Only activation is reported to the listener; callers that deactivate through this method get
     * a redraw but no callback.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (active && ratingListener != null) {
            ratingListener.onActiveChanged(true);
        }
        invalidate();
    }

    public void setOnRatingChangedListener(RatingListener listener) {
        this.ratingListener = listener;
    }

    /**
     * Stored rather than installed, so onClick can run its own logic before forwarding.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.focusListener = listener;
    }

    @Override
    public void onClick(View v) {
        // An unrated button starts at three stars on its first click, so the D-pad has a value to
        // change.
        if (stars == null) {
            setStars(3);
        }
        setActive(true);
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus leaves active mode without notifying ratingListener.
        if (!hasFocus) {
            setActive(false);
        }
        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Redraws because the focus border in onDraw depends on hasWindowFocus.
        super.onWindowFocusChanged(hasWindowFocus);
        invalidate();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (active) {
            if (event.getRepeatCount() != 0) {
                handled = true;
            } else {
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    int localStars = stars;
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        localStars--;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        localStars++;
                    }

                    setStars(localStars);
                } else if (action == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                        active = false;
                        if (ratingListener != null) {
                            ratingListener.onActiveChanged(false);
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                        active = false;
                        if (ratingListener != null) {
                            ratingListener.onStarsConfirmed(stars.intValue());
                        }
                    }
                }
                invalidate();
                handled = true;
            }
        }

        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reports the fixed size from initialize and ignores the parent's measure specs.
        setMeasuredDimension(totalWidth, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (active) {
            canvas.save();
            canvas.translate(0, verticalOffset);

            // The right arrow is hidden at five stars and the left arrow at one, since the rating
            // cannot move further in that direction.
            if (stars < 5) {
                canvas.save();
                canvas.translate(totalWidth - arrowPadding - arrowWidth, 0);
                arrowRight.draw(canvas);
                canvas.restore();
            }

            if (stars > 1) {
                // This translate is undone by the outer restore below, so the left arrow needs no
                // save of its own.
                canvas.translate(arrowPadding, 0);
                arrowLeft.draw(canvas);
            }

            canvas.restore();
        }

        // Moves the origin past the left-arrow area (arrow plus padding on both sides), so the
        // star box draws at bounds' x = 0.
        canvas.translate(arrowWidth + arrowPadding * 2, 0);

        if (active) {
            canvas.drawRect(bounds, activePaint);
        } else {
            canvas.drawRect(bounds, inactivePaint);
            // The focus border is drawn only when inactive and when both the window and this view
            // have focus.
            if (hasWindowFocus() && hasFocus()) {
                canvas.drawRect(innerBounds, borderPaint);
            }
        }

        if (stars != null) {
            canvas.translate(starPadding, verticalOffset);

            // Draws left to right; e.g. stars = 3 gives three full and two empty stars.
            for (int i = 0; i < 5; i++) {
                if (i < stars) {
                    starFull.draw(canvas);
                } else {
                    starEmpty.draw(canvas);
                }
                canvas.translate(starSpacing, 0);
            }
        } else {
            // When unrated, shows one empty star followed by the label.
            canvas.translate(starPadding, verticalOffset);
            starEmpty.draw(canvas);

            // drawText positions text by its baseline, so shifting down by half the text height
            // centres it on the row.
            canvas.translate(starSpacing + textOffset, textHalfHeight);
            canvas.drawText(label, 0, 0, textPaint);
        }
    }
}
