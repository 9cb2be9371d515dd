/*
 * Makes a horizontal ProgressBar stand upright. Measuring and sizing swap width and height so the
 * base class lays out a horizontal bar, and onDraw rotates that bar into place. Every progress
 * change passes through refreshProgress, which posts an updater to the UI thread. animateTo turns
 * a progress into the fraction given to onProgressChanged.
 */
package tv.zalvetra.console.launcher.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress bar drawn top to bottom. Progress changes are reported to onProgressChanged on the UI
 * thread through a reused VerticalProgressBarUpdater.
 */
public class VerticalProgressBar extends ProgressBar {
    /**
     * The idle updater, kept for reuse; null while one is posted.
     */
    VerticalProgressBarUpdater updater;

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public synchronized void setProgress(int progress) {
        setProgressFrom(progress, false);
    }

    final synchronized void setProgressFrom(int progress, boolean fromUser) {
        super.setProgress(progress);
        // The value is read back with getProgress instead of taken from the argument, so the
        // report carries the value after ProgressBar has clamped it to 0..max.
        refreshProgress(android.R.id.progress, getProgress(), fromUser);
    }

    final synchronized void refreshProgress(int id, int progress, boolean fromUser) {
        // Reusing the idle updater avoids an allocation per change. Because the field is cleared
        // first, a second change made before the first has run gets a fresh updater.
        VerticalProgressBarUpdater r = updater;
        if (r != null) {
            updater = null;
            r.update(id, progress, fromUser);
        } else {
            r = new VerticalProgressBarUpdater(this, id, progress, fromUser);
        }
        post(r);
    }

    /**
     * Reports the progress of the layer id as a fraction of max.
     */
    void animateTo(int id, int progress, boolean fromUser) {
        if (id == android.R.id.progress) {
            // E.g. progress 25 of max 100 reports 0.25, and a max of 0 reports 0 instead of
            // dividing by zero. Layer ids other than the progress layer report nothing.
            onProgressChanged(getMax() > 0 ? (float) progress / getMax() : 0.0f, fromUser);
        }
    }

    void onProgressChanged(float scale, boolean fromUser) {
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are passed swapped so the base class measures as if horizontal, then the
        // result is swapped back to give the upright size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class receives swapped sizes, so its drawable bounds match the horizontal bar
        // that onDraw rotates.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The horizontal bar turned a quarter clockwise: its start is at the top.
        canvas.rotate(90);
        // After the quarter turn the content would lie left of the view; shifting by the width
        // along the rotated axis brings it back inside the bounds.
        canvas.translate(0, -getWidth());
        super.onDraw(canvas);
    }
}
