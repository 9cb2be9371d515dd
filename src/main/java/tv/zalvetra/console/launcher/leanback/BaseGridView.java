/*
 * Grid view that tracks a selected adapter position on top of RecyclerView. The position changes
 * when a child takes focus or when setSelectedPosition or setSelectedPositionSmooth is called. A
 * set position stays pending until a layout or an idle scroll finds its view; then that view is
 * focused if the grid has focus, and the listener is told. Gaining focus goes to the selected
 * child first. It also throttles D-pad moves, gives children a fixed cross size, and can draw the
 * focused child on top.
 */
package tv.zalvetra.console.launcher.leanback;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * RecyclerView of presenter items that keeps a selected position: the focused child, or the one
 * set by setSelectedPosition. Getting focus focuses the selected child.
 */
public abstract class BaseGridView extends RecyclerView {
	protected GridLayoutManager layoutManager;
	private OnChildSelectedListener childSelectedListener;
	/**
	 * NO_POSITION until set, or until the first layout with items picks 0.
	 */
	private int selectedPosition = NO_POSITION;
	/**
	 * The selected position still has to be focused / reported once it is laid out.
	 */
	private boolean pendingSelection;
	private int rowHeight;
	/**
	 * 0 turns throttling off; lastMoveTime is the uptime of the last accepted D-pad press.
	 */
	private int moveDelay;
	private long lastMoveTime;

	BaseGridView(Context context, AttributeSet attrs, int defStyle, int orientation) {
		super(context, attrs, defStyle);
		layoutManager = new GridLayoutManager(context, orientation);
		setLayoutManager(layoutManager);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setFocusable(true);
	}

	@Override
	public GridLayoutManager getLayoutManager() {
		return layoutManager;
	}

	@Override
	public PresenterAdapter getAdapter() {
		return (PresenterAdapter) super.getAdapter();
	}

	@Override
	public PresenterViewHolder getChildViewHolder(View child) {
		return (PresenterViewHolder) super.getChildViewHolder(child);
	}

	/**
	 * D-pad presses that come less than delay milliseconds after the last accepted one are
	 * swallowed, so the selection moves at most once per delay.
	 */
	public void setDelay(int delay) {
		moveDelay = delay;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int code = event.getKeyCode();
		// Only ACTION_DOWN of the four arrow keys is throttled (DPAD_UP to DPAD_RIGHT are
		// consecutive codes); centre and other keys pass. With a delay of 200, a press at 1000 ms
		// is accepted, one at 1150 ms is swallowed, and one at 1210 ms is accepted, since
		// swallowed presses do not reset the clock.
		if (moveDelay > 0 && event.getAction() == KeyEvent.ACTION_DOWN
				&& code >= KeyEvent.KEYCODE_DPAD_UP && code <= KeyEvent.KEYCODE_DPAD_RIGHT) {
			long now = SystemClock.uptimeMillis();
			if (now - lastMoveTime < moveDelay) {
				// Returning true consumes the event, so no view sees the swallowed move.
				return true;
			}
			lastMoveTime = now;
		}
		return super.dispatchKeyEvent(event);
	}

	public void setOnChildSelectedListener(OnChildSelectedListener listener) {
		childSelectedListener = listener;
	}

	public void setNumRows(int numRows) {
		layoutManager.setSpanCount(numRows);
	}

	public void setRowHeight(int height) {
		rowHeight = height;
		requestLayout();
	}

	public void setFadingLeftEdgeLength(int length) {
		setHorizontalFadingEdgeEnabled(length > 0);
		setFadingEdgeLength(length);
	}

	/**
	 * Zero right strength leaves only the left edge fading, as setFadingLeftEdgeLength asks.
	 */
	@Override
	protected float getRightFadingEdgeStrength() {
		return 0.0f;
	}

	/**
	 * Draws the focused child last, so a zoomed item is not covered by its neighbours.
	 */
	public void setFocusDrawingOrderEnabled(boolean enabled) {
		setChildrenDrawingOrderEnabled(enabled);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		View focused = getFocusedChild();
		int focusIndex = focused == null ? -1 : indexOfChild(focused);
		if (focusIndex < 0) {
			return i;
		}
		if (i == childCount - 1) {
			return focusIndex;
		}
		return i < focusIndex ? i : i + 1;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int position) {
		// Marking the position pending keeps requestChildFocus from replacing it with whatever
		// view regains focus before layout reaches it; updatePendingSelection settles it after the
		// requested layout.
		selectedPosition = position;
		pendingSelection = true;
		scrollToPosition(position);
		requestLayout();
	}

	public void setSelectedPositionSmooth(int position) {
		// No layout is requested here; the pending selection settles when a layout or the scroll's
		// idle state finds the view.
		selectedPosition = position;
		pendingSelection = true;
		smoothScrollToPosition(position);
	}

	@Override
	public void onChildAttachedToWindow(View child) {
		super.onChildAttachedToWindow(child);
		// rowHeight is the cross-axis size: the height in a horizontal grid, the width in a
		// vertical one; 0 leaves the item's own size.
		if (rowHeight > 0) {
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			if (layoutManager.getOrientation() == GridLayoutManager.HORIZONTAL) {
				params.height = rowHeight;
			} else {
				params.width = rowHeight;
			}
		}
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		int position = getChildAdapterPosition(child);
		// While a set position waits for its layout, focus restored elsewhere does not change it.
		if (position == NO_POSITION || (pendingSelection && position != selectedPosition)) {
			return;
		}
		// Reports only a real change or the arrival of the pending position; refocusing the
		// already selected child says nothing.
		if (position != selectedPosition || pendingSelection) {
			selectedPosition = position;
			pendingSelection = false;
			dispatchChildSelected(child, position);
		}
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		// The selected view may be off screen (null); then the normal descendant focus search
		// decides.
		View selected = selectedPosition == NO_POSITION ? null : layoutManager.findViewByPosition(selectedPosition);
		if (selected != null && selected.requestFocus(direction, previouslyFocusedRect)) {
			return true;
		}
		return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The first layout with items selects position 0, so a filled grid always has a selection.
		if (selectedPosition == NO_POSITION && layoutManager.getItemCount() > 0) {
			selectedPosition = 0;
			pendingSelection = true;
		}
		updatePendingSelection();
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state == SCROLL_STATE_IDLE) {
			updatePendingSelection();
		}
	}

	/**
	 * Settles a pending selection. A position past the end is dropped without a report. A view not
	 * yet laid out waits for the next layout or idle scroll. Otherwise the view is focused, but
	 * only while the grid holds focus, and the listener is told once.
	 */
	private void updatePendingSelection() {
		if (!pendingSelection) {
			return;
		}
		if (selectedPosition >= layoutManager.getItemCount()) {
			pendingSelection = false;
			return;
		}
		View child = layoutManager.findViewByPosition(selectedPosition);
		if (child == null) {
			return;
		}
		if (hasFocus()) {
			child.requestFocus();
		}
		// requestFocus may already have gone through requestChildFocus, which clears
		// pendingSelection and reports; this check stops a second report.
		if (pendingSelection) {
			pendingSelection = false;
			dispatchChildSelected(child, selectedPosition);
		}
	}

	private void dispatchChildSelected(View child, int position) {
		if (childSelectedListener != null) {
			PresenterAdapter adapter = getAdapter();
			long id = adapter == null ? NO_ID : adapter.getItemId(position);
			childSelectedListener.onChildSelected(this, child, position, id);
		}
	}
}
