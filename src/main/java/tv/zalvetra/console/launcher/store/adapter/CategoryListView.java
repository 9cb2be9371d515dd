/*
 * A ListView that offers key, generic motion and touch events to its selected row first, and
 * handles them itself only when the row does not consume them. Held up and down keys are thinned
 * out, touch move events are swallowed, and touch mode changes are ignored when the API config
 * disables them.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import tv.zalvetra.console.api.ApiConfig;

/**
 * ListViews should be able to pass these events on to the selected row
 */
public class CategoryListView extends ListView {

    public CategoryListView(Context context) {
        this(context, null);
    }

    public CategoryListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        boolean result = true;
        int code = event.getKeyCode();
        // Up and down presses pass through only when the repeat count is a multiple of 3, so a
        // held key acts on repeats 0, 3, 6 and so on. Repeats 1 and 2 are reported as consumed and
        // dropped, while other keys always pass.
        if ((code != KeyEvent.KEYCODE_DPAD_UP && code != KeyEvent.KEYCODE_DPAD_DOWN)
                || event.getRepeatCount()%3 == 0) {
            View selectedView = getSelectedView();
            result = (selectedView!=null && selectedView.dispatchKeyEvent(event))
                    || super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        View selectedView = getSelectedView();
        return (selectedView!=null && selectedView.onGenericMotionEvent(event))
                || super.onGenericMotionEvent(event);
    }
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        boolean result = true;
        // move events are not passed on
        if(ev.getAction() != MotionEvent.ACTION_MOVE) {
            View selectedView = getSelectedView();
            // A move event returns true here without reaching either the row or the list itself.
            result = (selectedView!=null
                    && selectedView.dispatchTouchEvent(ev))
                    || super.dispatchTouchEvent(ev);
        }
        return result;
    }

    // Touch mode changes are ignored when the API config disables them
    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        if (!ApiConfig.getInstance().isTouchModeDisabled())
            super.onTouchModeChanged(isInTouchMode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View selectedView = getSelectedView();
        return (selectedView!=null
                && selectedView.onTouchEvent(event))
                || super.onTouchEvent(event);
    }
}
