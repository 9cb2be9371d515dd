/*
 * Support GridLayoutManager starting with one span (numRows is set later as the span count). It
 * tracks whether a scroll is running, and onInterceptFocusSearch can hold focus at the grid's
 * first or last line.
 */
package tv.zalvetra.console.launcher.leanback;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Layout of a grid view: items in numRows rows (horizontal) or columns (vertical), filled one
 * column (row) at a time. Focus may be kept from leaving the grid through its front or end.
 */
public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {
	private boolean scrolling;
	private boolean focusOutFront = true;
	private boolean focusOutEnd = true;

	public GridLayoutManager(Context context, int orientation) {
		super(context, 1, orientation, false);
	}

	public boolean isScrolling() {
		return scrolling;
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		scrolling = state != RecyclerView.SCROLL_STATE_IDLE;
	}

	public int getNumRows() {
		return getSpanCount();
	}

	/**
	 * Whether focus may leave the grid through its first or its last row (column).
	 */
	public void setFocusOptions(boolean throughFront, boolean throughEnd) {
		focusOutFront = throughFront;
		focusOutEnd = throughEnd;
	}

	@Override
	public View onInterceptFocusSearch(View focused, int direction) {
		View item = findContainingItemView(focused);
		if (item == null) {
			return null;
		}
		int position = getPosition(item);
		boolean horizontal = getOrientation() == HORIZONTAL;
		int back = horizontal ? View.FOCUS_LEFT : View.FOCUS_UP;
		int forward = horizontal ? View.FOCUS_RIGHT : View.FOCUS_DOWN;
		int lastLine = (getItemCount() - 1) / getSpanCount();
		if (direction == back && !focusOutFront && position / getSpanCount() == 0) {
			// Returning the focused view keeps focus where it is; null lets the normal search run.
			return focused;
		}
		if (direction == forward && !focusOutEnd && position / getSpanCount() == lastLine) {
			return focused;
		}
		return null;
	}
}
