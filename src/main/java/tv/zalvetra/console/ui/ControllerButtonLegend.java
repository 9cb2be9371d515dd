/*
 * Draws a horizontally centred bar of controller button icons with text labels for a fixed list of
 * eight key codes, in that list's order. Icons are loaded once per process into a static map, from
 * a controller-data content provider when it answers and from built-in drawables when it does not.
 * Callers select buttons and set labels, and each change runs layoutButtons to recompute label
 * bounds, background width and the centring offset. onDraw and onTouch then walk the same key-code
 * order using those results, and touching a shown label sends a key press for its key code to the
 * hosting activity.
 */
package tv.zalvetra.console.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.io.Closeable;
import java.io.IOException;

import tv.zalvetra.console.api.ButtonImage;
import tv.zalvetra.console.api.ButtonImages;
import tv.zalvetra.console.util.ColorResources;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.DimenResources;
import tv.zalvetra.console.util.DrawableResources;
import tv.zalvetra.console.util.IntegerResources;
import tv.zalvetra.console.widgets.util.FontManager;

public class ControllerButtonLegend extends View implements View.OnTouchListener
{
    private static final String TAG = ControllerButtonLegend.class.getSimpleName();
    // OUYA labels: O = BUTTON_A, U = BUTTON_X, Y = BUTTON_Y, A = BUTTON_B
    private static final Integer[] BUTTON_KEYCODES = new Integer[] {
        KeyEvent.KEYCODE_BUTTON_L2,
        KeyEvent.KEYCODE_BUTTON_A,
        KeyEvent.KEYCODE_BUTTON_X,
        KeyEvent.KEYCODE_BUTTON_Y,
        KeyEvent.KEYCODE_BUTTON_B,
        KeyEvent.KEYCODE_BUTTON_THUMBL,
        KeyEvent.KEYCODE_BUTTON_THUMBR,
        KeyEvent.KEYCODE_BUTTON_R2,
    };

    /**
     * Half the height of a capital X in textPaint, set only when textPaint is first created.
     * onDraw adds it below the icon's drawing origin to place the label baseline.
     */
    private static float textBaseline;
    /**
     * Static and shared by every legend, keyed by key code. The first instance fills it, so icon
     * sizes follow that instance's buttonHeight.
     */
    private static SparseArray buttonImages;
    /**
     * Per-instance selection, label text and hit bounds, with one LegendLabel per key code.
     */
    private SparseArray buttonStates;
    /**
     * Shared by all legends and created by the first init call.
     */
    static Paint textPaint;

    private Resources resources;
    private NinePatchDrawable background;
    /**
     * Filled from the nine-patch's own padding, so labels sit inside the background's border.
     */
    private Rect padding;
    private int buttonHeight;
    private int spacing;
    /**
     * Horizontal shift that centres the background in the view. layoutButtons sets it, onDraw
     * translates by it, and onTouch subtracts it.
     */
    private float offsetX;
    /**
     * Used as the measured height in onMeasure.
     */
    private int legendHeight;
    private int fadeTimeMs;

    public ControllerButtonLegend(Context context) {
        super(context);
        init();
    }

    public ControllerButtonLegend(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ControllerButtonLegend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Order matters: buttonHeight must be set before loadButtonImages, because legendIcon scales
     * every icon to it, and padding must be read before legendHeight is computed.
     */
    private void init() {
        resources = getResources();
        spacing = resources.getDimensionPixelSize(DimenResources.button_legend_button_spacing);
        buttonHeight = resources.getDimensionPixelSize(DimenResources.button_legend_button_height);
        fadeTimeMs = resources.getInteger(IntegerResources.button_legend_fade_time_ms);

        // The cast requires the button_legend drawable to be a nine-patch.
        background = (NinePatchDrawable) resources.getDrawable(DrawableResources.button_legend);
        padding = new Rect();
        background.getPadding(padding);

        loadButtonImages();

        if (textPaint == null) {
            float textSize = resources.getDimensionPixelSize(DimenResources.button_small_text_size);
            textPaint = new Paint();
            textPaint.setTypeface(FontManager.getInstance().getTypeface(getContext(), "Effra-Bold"));
            textPaint.setTextSize(textSize);
            textPaint.setColor(resources.getColor(ColorResources.white));
            Rect r = new Rect();
            textPaint.getTextBounds("X", 0, 1, r);
            // Integer division first, e.g. a 15-pixel high X gives 7, stored as 7.0.
            textBaseline = r.height() / 2;
        }
        legendHeight = buttonHeight + padding.top + padding.bottom;
        setOnTouchListener(this);
        // The legend starts hidden until some button is selected.
        setVisibility(View.INVISIBLE);
    }

    /**
     * Only the first call in a process queries the provider and builds icons. Every call builds
     * fresh per-instance label state.
     */
    private void loadButtonImages() {
        if (buttonImages == null) {
            buttonImages = new SparseArray();

            final ContentResolver resolver = getContext().getContentResolver();
            final Uri controllerProviderUri = Uri.parse("content://tv.zalvetra.controllerdata/");
            Bundle data;
            try {
                // An unknown provider surfaces from ContentResolver.call as
                // IllegalArgumentException and is handled like an empty answer.
                data = resolver.call(controllerProviderUri, "get_button_images", null, null);
            } catch (IllegalArgumentException e) {
                data = null;
                Log.e(TAG, "Missing content provider: " + e.getMessage());
            }
            if (data == null) {
                Log.e(TAG, "Missing button image data!");
                // Fallback icons when the provider gives nothing, one per entry of
                // BUTTON_KEYCODES.
                buttonImages.put(KeyEvent.KEYCODE_BUTTON_L2, legendIcon(resources.getDrawable(DrawableResources.trigger_left)));
                buttonImages.put(KeyEvent.KEYCODE_BUTTON_A,  legendIcon(resources.getDrawable(DrawableResources.button_o)));
                buttonImages.put(KeyEvent.KEYCODE_BUTTON_X,  legendIcon(resources.getDrawable(DrawableResources.button_u)));
                buttonImages.put(KeyEvent.KEYCODE_BUTTON_Y,  legendIcon(resources.getDrawable(DrawableResources.button_y)));
                buttonImages.put(KeyEvent.KEYCODE_BUTTON_B,  legendIcon(resources.getDrawable(DrawableResources.button_a)));
                buttonImages.put(KeyEvent.KEYCODE_BUTTON_THUMBL, legendIcon(resources.getDrawable(DrawableResources.button_l3)));
                buttonImages.put(KeyEvent.KEYCODE_BUTTON_THUMBR, legendIcon(resources.getDrawable(DrawableResources.button_r3)));
                buttonImages.put(KeyEvent.KEYCODE_BUTTON_R2, legendIcon(resources.getDrawable(DrawableResources.trigger_right)));
            } else {
                // The icons come from ButtonImages.forKeyCode. The bundle is only read for the
                // debug log's button name.
                for (int keycode : BUTTON_KEYCODES) {
                    loadButtonImage(data, keycode);
                }
                // Any Closeable values in the returned bundle are closed once loading is done, and
                // close failures are ignored.
                for (String key : data.keySet()) {
                    Object o = data.get(key);
                    if (o instanceof Closeable) {
                        try {
                            ((Closeable)o).close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        // Rebuilt on every init even when the images are cached, so each legend starts with
        // nothing selected.
        buttonStates = new SparseArray();
        for (int keycode : BUTTON_KEYCODES) {
            buttonStates.append(keycode, new LegendLabel(this));
        }
    }

    private void loadButtonImage(Bundle data, int keycode) {
        final String keycodeString = String.valueOf(keycode);
        ButtonImage result = ButtonImages.forKeyCode(keycode);
        // A missing drawable is replaced by the button_o drawable, written into the returned
        // ButtonImage before it is wrapped.
        if (result.drawable == null) {
            Log.e(TAG, "Missing drawable for button: " + keycode);
            result.drawable = getResources().getDrawable(DrawableResources.button_o);
        }
        if (ConfigManager.isDebug()) {
            Log.d(TAG, "Adding drawable for button: " + data.getString(keycodeString + "_name") + " keycode: " + keycode);
        }
        buttonImages.put(keycode, legendIcon(result.drawable));
    }

    /**
     * Scales the drawable to buttonHeight while keeping its aspect ratio, by setting its bounds.
     * For example, 100x80 with buttonHeight 40 gives scale 0.5 and bounds 0,0,50,40.
     */
    private LegendIcon legendIcon(Drawable drawable) {
        if (drawable.getIntrinsicHeight() != buttonHeight) {
            final float scale = (float)buttonHeight / (float)drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, (int)(scale * drawable.getIntrinsicWidth()), (int)(scale * drawable.getIntrinsicHeight()));
        } else {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return new LegendIcon(this, drawable);
    }

    /**
     * Adds one button without clearing the others, and shows the legend.
     */
    public void showButton(int keyCode) {
        ((LegendLabel)buttonStates.get(keyCode)).selected = true;
        setVisibility(VISIBLE);
        layoutButtons();
    }

    /**
     * Replaces the whole selection. Visibility follows only whether any key codes were passed.
     */
    public void setVisibleButtons(int... keyCodes) {
        for (int keyCode : BUTTON_KEYCODES) {
            ((LegendLabel)buttonStates.get(keyCode)).selected = false;
        }
        for (int keyCode : keyCodes) {
            ((LegendLabel)buttonStates.get(keyCode)).selected = true;
        }
        setVisibility((keyCodes != null && keyCodes.length > 0) ? VISIBLE : INVISIBLE);
        layoutButtons();
    }

    /**
     * Deselects the given buttons, then sets visibility from whatever stays selected. With no
     * arguments it only re-evaluates visibility and relays out.
     */
    public void hideButtons(int... keyCodes) {
        for (int keyCode : keyCodes) {
            ((LegendLabel)buttonStates.get(keyCode)).selected = false;
        }
        boolean haveVisibleButtons = false;
        for (int keyCode : BUTTON_KEYCODES) {
            if (((LegendLabel)buttonStates.get(keyCode)).selected) {
                haveVisibleButtons = true;
            }
        }
        setVisibility(haveVisibleButtons ? View.VISIBLE : View.INVISIBLE);
        layoutButtons();
    }

    /**
     * The string resource is formatted with args, and the layout is redone because the text width
     * may change.
     */
    public void setButtonLabel(int keyCode, int stringId, Object... args) {
        ((LegendLabel)buttonStates.get(keyCode)).setText(resources.getString(stringId, args));
        layoutButtons();
    }

    public void setButtonText(int keyCode, int stringId, Object... args) {
        setButtonLabel(keyCode, stringId, args);
    }

    public void clearButton(int keyCode) {
        hideButtons(keyCode);
    }

    /**
     * Adds the listed buttons to the selection; with none listed, shows the legend again for the
     * current selection.
     */
    public void showButtons(int... keyCodes) {
        for (int keyCode : keyCodes) {
            ((LegendLabel)buttonStates.get(keyCode)).selected = true;
        }
        // Called with no key codes, so nothing is deselected. It only sets visibility from the
        // current selection and relays out.
        hideButtons();
    }

    /**
     * Hides the legend while a request is in progress; the selection is kept for reset().
     */
    public void showProgress() {
        setVisibility(INVISIBLE);
    }

    public void reset() {
        // Restores visibility after showProgress from the selection that was kept.
        showButtons();
    }

    public void refresh() {
        // requestLayout queues a new measure. layoutButtons runs now with the current measured
        // width.
        requestLayout();
        layoutButtons();
    }

    public void pause() {
        // Stops a running fade, leaving alpha wherever it had reached.
        animate().cancel();
    }

    public void resume() {
        refresh();
    }

    public boolean isButtonVisible(int keyCode) {
        return ((LegendLabel)buttonStates.get(keyCode)).selected;
    }

    public void fadeIn() {
        animateAlpha(0.0f, 1.0f);
    }

    public void fadeOut() {
        animateAlpha(1.0f, 0.0f);
    }

    private void animateAlpha(float from, float to) {
        // The start alpha is applied at once, so a fade always begins from the given value. It is
        // not picked up from the current alpha.
        setAlpha(from);
        ViewPropertyAnimator animator = animate();
        if (animator != null) {
            animator.alpha(to);
            animator.setDuration(fadeTimeMs);
            animator.start();
        }
    }

    /**
     * Places each selected label left to right, advancing x by icon width, text width and spacing.
     * After the loop x includes one trailing spacing, which is removed for the background width.
     * With padding 10 on each side, spacing 8 and labels 50 and 60 wide, x ends at 136 and the
     * width is 10-8+136 = 138. In a 400-pixel view, offsetX is 200-69 = 131.
     */
    private void layoutButtons() {
        int x = padding.left;
        int visibleButtons = 0;
        for (int keyCode : BUTTON_KEYCODES) {
            LegendIcon button = (LegendIcon)buttonImages.get(keyCode);
            LegendLabel state = (LegendLabel)buttonStates.get(keyCode);
            if (state.selected) {
                // Hit bounds are in unshifted layout coordinates, one icon high from the top
                // padding.
                state.bounds.set(x, padding.top, x + button.width + state.textWidth, padding.top + button.height);
                visibleButtons++;
                x += spacing + button.width + state.textWidth;
            }
        }
        if (visibleButtons == 0) {
            // With nothing selected the view is hidden, even if a caller just made it visible.
            setVisibility(INVISIBLE);
        } else {
            background.setBounds(0, 0, padding.right - spacing + x, legendHeight);
            // getMeasuredWidth is 0 before the first measure. onMeasure calls this again so the
            // offset follows the real width.
            offsetX = (getMeasuredWidth() / 2.0f) - (padding.right - spacing + x) / 2.0f;
            invalidate();
        }
    }

    private void dispatchKey(int keyCode) {
        Context context = getContext();
        // Key events are sent only when the context is an Activity. Otherwise nothing is sent, but
        // onTouch still reports the touch as handled.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (int keyCode : BUTTON_KEYCODES) {
                LegendLabel state = (LegendLabel)buttonStates.get(keyCode);
                // The touch x is shifted back by offsetX to match the unshifted bounds. The first
                // selected label hit in key-code order wins.
                if (state.selected && state.bounds.contains((int)(event.getX() - offsetX), (int)event.getY())) {
                    dispatchKey(keyCode);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec's size whatever its mode. The height is always legendHeight.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, legendHeight);
        layoutButtons();
    }

    /**
     * The x advance must match layoutButtons so touch bounds line up with what is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int x = padding.left;

        canvas.translate(offsetX, 0.0f);
        background.draw(canvas);
        for (int keyCode : BUTTON_KEYCODES) {
            LegendIcon button = (LegendIcon)buttonImages.get(keyCode);
            LegendLabel state = (LegendLabel)buttonStates.get(keyCode);
            if (state.selected) {
                // Each save and restore pair keeps one label's translations from leaking into the
                // next.
                canvas.save();
                {
                    // The icon is drawn with its origin at half the legend height, and its text
                    // starts at the icon's right edge, textBaseline below that line.
                    canvas.translate(x, legendHeight / 2);
                    button.icon.draw(canvas);
                    canvas.save();
                    {
                        canvas.translate(button.width, textBaseline);
                        canvas.drawText(state.text, 0.0f, 0.0f, textPaint);
                    }
                    canvas.restore();
                    x += spacing + button.width + state.textWidth;
                }
                canvas.restore();
            }
        }
    }
}
