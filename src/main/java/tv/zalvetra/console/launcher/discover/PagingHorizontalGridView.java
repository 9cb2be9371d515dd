/*
 * Horizontal grid that pages with the shoulder buttons: R1 or R2 pages forward, L1 or L2 pages
 * back. Only the first press acts and the matching releases are consumed; repeats and other keys
 * go to the normal dispatch. pageScroll moves by one screen of items and keeps the selection in
 * its current row.
 */
package tv.zalvetra.console.launcher.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import tv.zalvetra.console.analytics.Analytics;
import tv.zalvetra.console.analytics.AnalyticsEvent;
import tv.zalvetra.console.launcher.leanback.HorizontalGridView;

public class PagingHorizontalGridView extends HorizontalGridView {
    public PagingHorizontalGridView(Context context) {
        super(context);
    }

    public PagingHorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagingHorizontalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        boolean consume = true;
        int action = e.getAction();
        int keyCode = e.getKeyCode();
        // Held shoulder buttons do not page repeatedly; their repeat events fall through to super.
        if (e.getRepeatCount() == 0) {
            if (action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BUTTON_R1 || keyCode == KeyEvent.KEYCODE_BUTTON_R2) {
                    pageScroll(true);
                    return consume;
                } else if (keyCode == KeyEvent.KEYCODE_BUTTON_L1 || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
                    pageScroll(false);
                    return consume;
                }
            }
            else if (action == KeyEvent.ACTION_UP) {
                 if (keyCode == KeyEvent.KEYCODE_BUTTON_R1 ||
                         keyCode == KeyEvent.KEYCODE_BUTTON_R2 ||
                         keyCode == KeyEvent.KEYCODE_BUTTON_L1 ||
                         keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
                     return consume;
                 }
            }
        }
        return super.dispatchKeyEvent(e);
    }

    private void pageScroll(boolean forward) {
        int numRows = layoutManager.getNumRows();
        int selected = getSelectedPosition();
        // One page is the attached children minus one column. For example, 6 children with one row
        // give a step of 5, so selection 2 moves to 7.
        int step = getChildCount() - numRows;
        int itemCount = getAdapter().size();
        int nextSelected = selected + (forward ? step : -step);
        if (nextSelected >= itemCount) nextSelected = itemCount-1;
        if (nextSelected < 0) nextSelected = 0;
        // stay in the same row as the current selection
        int inc = selected % numRows;
        int cur = nextSelected % numRows;
        nextSelected += (inc - cur);
        if (nextSelected >= itemCount) nextSelected -= numRows;
        if (nextSelected != selected) {
            View child = layoutManager.findViewByPosition(nextSelected);
            // An on-screen target just takes focus; otherwise the grid scrolls to it smoothly.
            if (child != null) {
                child.requestFocus();
            } else {
                setSelectedPositionSmooth(nextSelected);
            }
            // Logged only when the selection actually moves.
            Analytics.getInstance(getContext()).logEvent(AnalyticsEvent.BUTTON_FOCUS);
        }
    }
}
