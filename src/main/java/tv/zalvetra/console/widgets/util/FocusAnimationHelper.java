package tv.zalvetra.console.widgets.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.lang.ref.WeakReference;

import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.api.ConsoleType;
import tv.zalvetra.console.util.DimenResources;
import tv.zalvetra.console.util.DrawableResources;

/**
 * Renders the animated focus effect drawn over active views in the OUYA UI: a repeating
 * background texture that scrolls horizontally, a border around the View, and a diagonal wipe
 * that passes over the View once after the animation starts.
 * 
 * Hardware and software canvases use different layer setups to draw the effect.
 */
public class FocusAnimationHelper {

    /**
     * Used to size the wipe for a 45 degree rotation, where a diagonal across a height h spans
     * about 1.414 * h.
     */
    private static final double sqrtTwo = Math.sqrt(2.0);

    /**
     * The Paints, bitmaps and border width are static and shared by every helper. The first
     * constructor creates them from its own context, and later helpers reuse them.
     */
    private static Paint borderPaint;
    private static Paint borderMaskPaint;
    private static Paint wipeGlowPaint;
    private static Paint wipePaint;
    private static Paint backgroundPaint;
    private static Paint layerPaint = new Paint();

    private static Bitmap focusBitmap;
    private static Bitmap wipeBitmap;
    private static Bitmap wipeGlowBitmap;
    private int wipeGlowWidth;

    private static int borderWidth;
    /**
     * Stays null until the first constructor asks ApiSession for the console type. draw() unboxes
     * it, so a helper must be constructed before any drawing.
     */
    private static Boolean isMojo = null;

    static {
        // Just need SRC_IN to filter out portions of the layer that are outside the bounds of the 
        // View
        layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        layerPaint.setAntiAlias(true);
        layerPaint.setFilterBitmap(true);
    }

    private WeakReference<View> viewRef;
    
    private Rect borderRect;
    private ObjectAnimator backgroundAnimator;
    private ObjectAnimator wipeAnimator;

    private int width;
    private int height;

    private float animWipeSpeed = 1f;
    private float wipePosition;
    private float backgroundPosition;
    private boolean stopped = true;

    public FocusAnimationHelper(View view) {
        if (view == null || view.getContext() == null) {
            throw new IllegalArgumentException("View must be non-null and have a context");
        }
        Context context = view.getContext();

        borderRect = new Rect();

        view.addOnAttachStateChangeListener(new FocusAttachListener(this));
        viewRef = new WeakReference<View>(view);

        // Zero means the border width is not loaded yet. It has to be set before borderPaint,
        // which takes its stroke width from it.
        if (borderWidth == 0) {
            borderWidth = context.getResources().getDimensionPixelSize(DimenResources.selected_border_width);
        }

        if (borderPaint == null) {
            borderPaint = new Paint();

            borderPaint.setAntiAlias(true);
            borderPaint.setFilterBitmap(true);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
        }

        // Copies borderPaint, so it must be built after it to inherit the stroke style and width.
        if (borderMaskPaint == null) {
            borderMaskPaint = new Paint(borderPaint);

            // Filters background image down to the border drawn around the view
            borderMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }

        if (focusBitmap == null) {
            focusBitmap = BitmapFactory.decodeResource(context.getResources(),
                    DrawableResources.focus_bg);
        }

        // The shader wraps focusBitmap, so the bitmap must be decoded first.
        if (backgroundPaint == null) {
            backgroundPaint = new Paint();

            backgroundPaint.setAntiAlias(true);

            // A BitmapShader lets the small texture repeat in both directions, so we don't need
            // to create a Bitmap of the same size as the View we are drawing over top of.
            backgroundPaint.setShader(new BitmapShader(
                    focusBitmap,
                    Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT
            ));
        }

        if (wipeBitmap == null) {
            wipeBitmap = BitmapFactory.decodeResource(
                    context.getResources(), DrawableResources.focus_wipe);
        }

        if (wipePaint == null) {
            wipePaint = new Paint();

            wipePaint.setShader(new BitmapShader(
                    wipeBitmap,
                    Shader.TileMode.CLAMP,
                    Shader.TileMode.REPEAT
            ));
        }

        if (wipeGlowPaint == null) {
            wipeGlowPaint = new Paint();
        }
        
        if (isMojo == null) {
            isMojo = ApiSession.getInstance(context).getConsoleType().equals(ConsoleType.MOJO);
        }
    }

    /**
     * Convenience method to draw only the background texture and the wipe, without the border.
     */
    public void drawFocus(Canvas canvas) {
        // The layer is composited with SRC_IN, so the effect only shows where the View itself
        // already drew.
        int restoreCount = canvas.saveLayer(0, 0, width, height, layerPaint,
                Canvas.ALL_SAVE_FLAG);
    
        drawBackgroundAndWipe(canvas);
        
        canvas.restoreToCount(restoreCount);
    }
    
    /**
     * Draws the border filled with the animated background. Hardware accelerated canvases use a
     * masking layer, except on MOJO consoles, which use the software variant.
     */
    public void draw(Canvas canvas) {
        if (canvas.isHardwareAccelerated() && !isMojo) {
            drawHardwareLayer(canvas);
        } else {
            drawSoftwareLayer(canvas);
        }
    }

    private void drawHardwareLayer(Canvas canvas) {
        // The layer is composited normally. The DST_IN border rect below then trims the background
        // to the stroke.
        int restoreCount = canvas.saveLayer(0, 0, width, height, null,
                Canvas.ALL_SAVE_FLAG);
    
        drawBackgroundAndWipe(canvas);

        // Mask out background drawn to only the area in between the border
        canvas.drawRect(borderRect, borderMaskPaint);

        canvas.restoreToCount(restoreCount);
    }

    private void drawSoftwareLayer(Canvas canvas) {
        // The outer layer holds the border stroke. The inner layer is composited SRC_IN, keeping
        // the background only on that stroke. Restore the inner layer before the outer one.
        int restoreCountBrd = canvas.saveLayer(0, 0, width, height, null,
                Canvas.ALL_SAVE_FLAG);
        
        canvas.drawRect(borderRect, borderPaint);
        
        int restoreCountBg = canvas.saveLayer(0, 0, width, height, layerPaint,
                Canvas.ALL_SAVE_FLAG);

        drawBackgroundAndWipe(canvas);

        canvas.restoreToCount(restoreCountBg);
        canvas.restoreToCount(restoreCountBrd);
    }

    private void drawBackgroundAndWipe(Canvas canvas) {
        canvas.save();
        // Scrolls the texture. For a 64 px texture at position 0.25, the shift is -48 and the rect
        // is width + 48 wide, so it still ends at the right edge of the View.
        canvas.translate((backgroundPosition - 1f) * focusBitmap.getWidth(), 0);

        // The Paint we are using is a shader-based Paint, and it works like a texture Paint.
        // Each time we want to change what part of the Bitmap is displayed we have to translate
        // the Canvas since we can't actually change what part of the bitmap is drawn.
        canvas.drawRect(0, 0, width + (1f - backgroundPosition) * focusBitmap.getWidth(), height, 
                backgroundPaint);
        canvas.restore();

        // The glow is drawn only while the wipe runs and after setSize has built the glow bitmap.
        if (wipeAnimator != null && wipeAnimator.isRunning() && wipeGlowBitmap != null) {
            // The wipe glow is the texture that passes over the View once while the wipe
            // animation runs.
            canvas.save();
            // At position 0 the glow sits just left of the View. At 1 it has moved width +
            // wipeGlowWidth further and sits past the right edge.
            canvas.translate(wipePosition * (width + wipeGlowWidth) - wipeGlowBitmap.getWidth(), 0);
            canvas.drawBitmap(wipeGlowBitmap, 0, 0, wipeGlowPaint);
            canvas.restore();
        }
    }

    /**
     * Inits the look of the focus wipe effect to account for the view
     * getting larger/smaller than what view we started with.
     */
    public void setSize(int w, int h) {
        width = w;
        height = h;
        // The wipe duration depends on width, so width must be assigned first.
        updateDuration();

        // A stroke is centred on its rect, so insetting by half the width keeps it inside the
        // View. A 6 px border gives a 3 px inset.
        int insetHalf = borderWidth / 2;
        borderRect.set(insetHalf, insetHalf, width - insetHalf, height - insetHalf);

        int wipeWidth = wipeBitmap.getWidth();
        int maxWidth = (int) (sqrtTwo * h) + wipeWidth * 2;
        // For a 20 px wipe texture and h = 100, this gives 28 + 100 = 128.
        wipeGlowWidth = (int) (sqrtTwo * wipeWidth) + h;

        // The shared glow bitmap is reused across sizes. It is regenerated only when none exists
        // or h exceeds its width.
        if (wipeGlowBitmap == null || h > wipeGlowBitmap.getWidth()) {
            // Draw the glow as a rect rotated by 45 degrees, filled with the wipe shader
            wipeGlowBitmap = Bitmap.createBitmap(wipeGlowWidth, h, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(wipeGlowBitmap);
            canvas.save();
            // Rotates about the centre of the h-by-h square at the left of the bitmap.
            canvas.translate(h / 2, h / 2);
            canvas.rotate(45f);
            canvas.drawRect(-wipeWidth, -maxWidth / 2, wipeWidth, maxWidth / 2, wipePaint);
            canvas.restore();
        }
    }

    /**
     * Starts the animation effect.
     */
    public void start() {
        if (!stopped) {
            return;
        }
        
        // Animators are started on the main thread. Other threads re-post this call to the View,
        // and nothing starts if the View is gone.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            View view = viewRef.get();
            if (view != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        FocusAnimationHelper.this.start();
                    }
                });
            }
            return;
        }

        initAnimators();
        // Set before the animators start, so their setter callbacks invalidate the View.
        stopped = false;

        backgroundAnimator.start();
        wipeAnimator.start();

        invalidateIfVisible();
    }

    /**
     * Stops the animation effect.
     */
    public void stop() {
        if (stopped) {
            return;
        }
        initAnimators();

        // Set before end(). end() pushes the final values through the setters, and with stopped
        // already true they do not invalidate.
        stopped = true;

        backgroundAnimator.end();
        wipeAnimator.end();
    }

    /**
     * Initializes ObjectAnimators for the two different animations forming up this focus effect.
     */
    private void initAnimators() {
        if (backgroundAnimator == null) {
            // The property names resolve to setBackgroundPosition and setWipePosition by
            // reflection. Renaming those setters breaks the animation.
            backgroundAnimator = ObjectAnimator.ofFloat(this, "backgroundPosition", 0f, 1f);
            backgroundAnimator.setInterpolator(new LinearInterpolator());
            backgroundAnimator.setDuration(1500);
            // The background loops until stop(). The wipe runs once per start().
            backgroundAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        
        if (wipeAnimator == null) {
            wipeAnimator = ObjectAnimator.ofFloat(this, "wipePosition", 0f, 1f);
            wipeAnimator.setInterpolator(new LinearInterpolator());
        }

        updateDuration();
    }

    /**
     * Updates the speed of the wipe if width changed.
     */
    private void updateDuration() {
        if (wipeAnimator != null) {
            // The duration is width / speed in ms, with a minimum of 400. For example, a 1000 px
            // View at speed 1 takes 1000 ms, and a 200 px View takes 400 ms.
            long duration = (long) Math.max(width / animWipeSpeed, 400);
            wipeAnimator.setDuration(duration);
        }
    }

    /**
     * Sets a new speed of the wipe animation, used the next time the wipe duration is updated.
     * @param speed The new speed.
     */
    @SuppressWarnings("unused")
    public void setAnimWipeSpeed(float speed) {
        // Takes effect only on the next updateDuration, from setSize or start.
        animWipeSpeed = speed;
    }

    /**
     * Sets the offset of the background texture when drawing.
     * @param position Ranged from 0-1.
     */
    // This method is used via reflection on animation.
    @SuppressWarnings("unused")
    public void setBackgroundPosition(float position) {
        this.backgroundPosition = position;
        invalidateIfVisible();
    }

    /**
     * Sets the offset of the wipe texture when drawing.
     * @param position Ranged from 0-1.
     */
    // This method is used via reflection on animation.
    @SuppressWarnings("unused")
    public void setWipePosition(float position) {
        this.wipePosition = position;
        invalidateIfVisible();
    }

    /**
     * Invalidates the View while the animation runs, and stops the animation once the View is
     * no longer referenced.
     */
    private void invalidateIfVisible() {
        // Once the View has been collected, the animators are stopped so they no longer call back.
        View view = viewRef.get();
        if (view != null) {
            if ((view.hasWindowFocus() || view.getContext() instanceof InputMethodService)
                    && !stopped) {
                // A View hosted by an input method is invalidated even without window focus.
                view.invalidate();
            }
        } else if (!stopped) {
            stop();
        }
    }
}
