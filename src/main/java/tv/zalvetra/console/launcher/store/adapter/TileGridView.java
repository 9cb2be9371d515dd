/*
 * Lays out adapter items as a horizontally scrolling grid of fixed-size tiles, filling each column
 * top to bottom before moving right, so an item's column is position / mRowCount and its row is
 * position % mRowCount. Each onLayout fills missing children through getView, which reuses
 * scrapped views from a bounded cache, then places them with getCellPosition offset by the
 * Scroller's current X and scraps columns that have left the screen. The children always hold
 * consecutive adapter positions starting at mFirstItemPosition, so child index equals position
 * minus mFirstItemPosition. D-pad keys, triggers and shoulder buttons move the selection through
 * setSelection, which starts an animated scroll that bringing the tile into view; layouts keep
 * being posted until the scroll ends. The grid's state can be saved to a Bundle and restored, and
 * restoring reads the adapter, so setAdapter must run first.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.OuyaActivity;

/**
 * Tile grid view displays grid of tiles in column-major order
 */
public class TileGridView extends AdapterView
{
    /**
     * Keys shared by getStateBundle and resumeFromBundle; getMaxSelectedColFromBundle also reads
     * the column key from a saved bundle.
     */
    private static final String STATE_NAME_SELECTED_POSITION = "selected_position";
    private static final String STATE_NAME_SCROLL_X = "scroll_x";
    private static final String STATE_NAME_CELL_HEIGHT = "cell_height";
    private static final String STATE_NAME_CELL_WIDTH = "cell_width";
    private static final String STATE_NAME_CELL_SPACING = "cell_spacing";
    private static final String STATE_NAME_ROW_COUNT = "row_count";
    private static final String STATE_NAME_FIRST_ITEM_POSITION = "first_item_position";
    private static final String STATE_NAME_LAST_ITEM_POSITION = "last_item_position";
    private static final String STATE_NAME_MAX_SELECTED_COL = "max_selected_col";
    private static final String STATE_NAME_MAX_SELECTED_ROW = "max_selected_row";
    private static final String STATE_NAME_SELECTED = "selected";

    /**
     * Highest zero-based row and column selected since construction or reset, with -1 meaning
     * none; the getters report them one-based.
     */
    private int mMaxSelectedRow;
    private int mMaxSelectedCol;

    /**
     * Index arguments for addViewInLayout: 0 inserts at the front when filling leftward, -1
     * appends when filling rightward, which keeps child order equal to position order.
     */
    private static final int TOP = 0;
    private static final int BOTTOM = -1;

    /**
     * Upper bound on the scrap pool; a view scrapped while the pool is full is simply dropped.
     */
    private static final int VIEW_BIN_MAX_SIZE = 20;

    /**
     * Cell size comes from the first view measured while either dimension is zero, or from a
     * restored bundle; spacing comes from the tile_spacing dimension.
     */
    private int mCellWidth;
    private int mCellHeight;
    private int mCellSpacing;

    /**
     * -1 means no tile is selected.
     */
    private int mSelectedPosition = -1;
    private View mSelectedView;
    /**
     * Scrapped TileViews waiting to be handed back to the adapter as convertView; taken from the
     * front.
     */
    private List mCachedItemViews;

    /**
     * Number of tiles stacked in each column.
     */
    private int mRowCount = 2;
    /**
     * Adapter positions of the first and last child; the pair 0 and -1 marks a grid with nothing
     * laid out yet, which onLayout and fillExisting test for.
     */
    int mFirstItemPosition;
    int mLastItemPosition;
    ListAdapter mAdapter;
    /**
     * Holds the horizontal scroll offset; getCurrX is subtracted from every column's left edge.
     */
    private Scroller mScroller;

    /**
     * Latches so a held trigger or shoulder button pages only once per press; they clear on
     * release.
     */
    private boolean mPageScrollLeft;
    private boolean mPageScrollRight;

    /**
     * Whether the grid itself is selected (it follows focus), as distinct from which tile is
     * selected.
     */
    private boolean mSelected;
    private boolean mDisableOverlay;

    /**
     * Gets the first look at every key event for the selected tile, and receives synthesized A
     * presses when a tile is clicked.
     */
    TileKeyListener mTileKeyListener;
    private TileSelectedListener mTileSelectedListener;

    private OnSizeComputedListener mSizeComputedListener;

    /**
     * Interface used to allow TileGridView to notify its observers that
     * size has been computed.
     */
    public interface OnSizeComputedListener
    {
        public void onSizeComputed();
    }

    /**
     * Interface used to allow TileGridView to notify its observers about
     * key events on its tiles.
     */
    public interface TileKeyListener
    {
        public boolean onKeyEvent(int position, KeyEvent event);
    }

    /**
     * Interface used to allow TileGridView to notify its observers about its selected
     * tile view changing.
     */
    public interface TileSelectedListener
    {
        public void onTileSelected(int position);
    }

    public TileGridView(Context context)
    {
        this(context, null);
    }

    /**
     * Casts to ListAdapter, so any other Adapter type throws ClassCastException.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter((ListAdapter)adapter);

    }

    public TileGridView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TileGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        mMaxSelectedRow = -1;
        mMaxSelectedCol = -1;

        mFirstItemPosition = 0;
        mLastItemPosition = -1;

        mPageScrollLeft = false;
        mPageScrollRight = false;

        mSelected = false;
        mDisableOverlay = false;

        setClipToPadding(false);

        mCachedItemViews = new ArrayList(VIEW_BIN_MAX_SIZE);

        mScroller = new Scroller(context, new DecelerateInterpolator(1.5f));

        mCellSpacing = getResources().getDimensionPixelSize(R.dimen.tile_spacing);
    }

    /**
     * Returns the grid to its unscrolled, empty state and moves every current child into the scrap
     * pool.
     */
    public void reset()
    {
        setSelection(-1);

        setScrollX(0);
        // These resets must follow setSelection(-1): with two rows, -1 / 2 and -1 % 2 give 0 and
        // -1, so setSelection would have raised the column maximum to 0.
        mMaxSelectedRow = -1;
        mMaxSelectedCol = -1;

        mFirstItemPosition = 0;
        mLastItemPosition = -1;

        // Scrap existing views
        for (int i = 0; i < getChildCount(); i++)
            scrapView(getChildAt(i));

        removeAllViewsInLayout();
    }

    @Override
    public ListAdapter getAdapter()
    {
        return mAdapter;
    }

    /**
     * Swaps the data-set observer from the old adapter to the new one; the new adapter must not be
     * null, since it is registered directly.
     */
    public void setAdapter(ListAdapter adapter)
    {
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);

        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);

        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView()
    {
        return mSelectedView;
    }

    @Override
    public int getSelectedItemPosition()
    {
        return mSelectedPosition;
    }

    /**
     * Turns the zero-based maximum into a count, so a row index of 1 is reported as 2 and -1 stays
     * -1.
     */
    public int getMaxSelectedRow()
    {
        return mMaxSelectedRow < 0 ? mMaxSelectedRow : mMaxSelectedRow + 1;
    }

    /**
     * Applies the same one-based conversion to a saved bundle, letting callers read the value
     * without a live view.
     */
    static int getMaxSelectedColFromBundle(Bundle bundle)
    {
        int maxCol = bundle.getInt(STATE_NAME_MAX_SELECTED_COL);

        return maxCol < 0 ? maxCol : maxCol + 1;
    }

    public int getMaxSelectedCol()
    {
        return mMaxSelectedCol < 0 ? mMaxSelectedCol : mMaxSelectedCol + 1;
    }

    public void setRowCount(int rowCount)
    {
        mRowCount = rowCount;
        requestLayout();
    }

    public int getRowCount()
    {
        return mRowCount;
    }

    /**
     * Ceiling division of the item count by the row count, e.g. 5 items in 2 rows give (5 - 1) / 2
     * + 1 = 3 columns; the adapter must be set.
     */
    public int getColCount()
    {
        return (mAdapter.getCount() - 1) / mRowCount + 1;
    }

    /**
     * Acts only when the position changes or no tile view is held yet; it marks the child (null if
     * that position isn't laid out), scrolls it into view, records the maximum row and column and
     * notifies the listener.
     */
    @Override
    public void setSelection(int position)
    {
        if (mSelectedView == null || position != mSelectedPosition)
        {
            View view = getChildAt(getChildIndex(position));

            setSelectedView(view);

            // A null view is still framed when the position is new, because frameView can compute
            // an unlaid-out tile's edges from its column.
            if (view != null || position != mSelectedPosition)
                frameView(view, position);

            mSelectedPosition = position;

            // With two rows, position 5 gives column 5 / 2 = 2 and row 5 % 2 = 1.
            mMaxSelectedCol = Math.max(mMaxSelectedCol, mSelectedPosition / mRowCount);
            mMaxSelectedRow = Math.max(mMaxSelectedRow, mSelectedPosition % mRowCount);

            if (mTileSelectedListener != null)
                mTileSelectedListener.onTileSelected(mSelectedPosition);
        }
    }

    /**
     * Moves the selected state from the old tile to the new one; the new tile only shows as
     * selected while the grid itself is selected.
     */
    private void setSelectedView(View view)
    {
        if (mSelectedView != view)
        {
            if (mSelectedView != null)
            {
                mSelectedView.setSelected(false);
                mSelectedView.invalidate();
            }

            mSelectedView = view;

            if (mSelectedView != null && isSelected())
            {
                mSelectedView.setSelected(true);
                mSelectedView.invalidate();
            }
        }
    }

    /**
     * Grid-level selection: it toggles every child's dark overlay, mirrors the state onto the
     * selected tile and picks position 0 when nothing is selected yet.
     */
    @Override
    public void setSelected(boolean selected)
    {
        mSelected = selected;

        for (int i = 0; i < getChildCount(); i++)
        {
            updateChildOverlay(getChildAt(i), selected);
        }

        if (mSelectedView != null)
        {
            mSelectedView.setSelected(selected);
            mSelectedView.invalidate();
        }

        if (selected && mSelectedPosition == -1)
            setSelection(0);
    }

    public void setDisableDarkOverlay(boolean disableOverlay)
    {
        mDisableOverlay = disableOverlay;
    }

    /**
     * The overlay is the child's dark_overlay view, if present; it is hidden while the grid is
     * selected or overlays are disabled, and shown otherwise.
     */
    protected void updateChildOverlay(View child, boolean parentSelected)
    {
        View darkOverlay = child.findViewById(R.id.dark_overlay);

        if (darkOverlay != null)
            darkOverlay.setVisibility((parentSelected || mDisableOverlay) ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean isSelected()
    {
        return mSelected;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        invalidate();
        super.onDetachedFromWindow();
    }

    /**
     * Computes a horizontal scroll delta that brings the tile inside the padded area and starts a
     * 500 ms scroll toward it; requestLayout lets onLayout track the animation.
     */
    private void frameView(View view, int position)
    {
        int delta = 0;
        int left, right;

        if (view != null)
        {
            left = view.getLeft();
            right = view.getRight();
        }
        else
        {
            // Without a view, the left edge is derived exactly as getCellPosition does, from the
            // tile's column and the current scroll.
            left = (position / mRowCount * (mCellWidth + mCellSpacing)) - mScroller.getCurrX() + getPaddingLeft();
            right = left + mCellWidth;
        }

        if (getWidth() != 0 && right > getWidth() - getPaddingRight())
        {
            int offscreenWidth = right - getWidth() + getPaddingRight();
            // The remainder snaps the scroll to a column boundary: with cell 100, spacing 10,
            // width 400, no padding and a tile at 350 to 450, overflow is 50, (350 - 50) % 110 =
            // 80, so delta is 130 and the tile lands at 220, the start of the third column.
            int offscreenTiles = (left - getPaddingLeft() - offscreenWidth) % (mCellWidth + mCellSpacing);

            delta = offscreenWidth + offscreenTiles;
        }

        // A tile cut off on the left overrides the right-hand case and scrolls back just far
        // enough to align its left edge with the padding.
        if (left < getPaddingLeft())
            delta = left - getPaddingLeft();

        if (delta != 0)
        {
            // Clamps so the scroll offset never goes below zero.
            delta = Math.max(delta, -mScroller.getCurrX());
            mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), delta, 0, 500);
            requestLayout();
        }
    }

    /**
     * Maps an adapter position to a child index, returning -1 when that position isn't currently a
     * child, so getChildAt yields null.
     */
    private int getChildIndex(int itemPosition)
    {
        int childIndex = itemPosition - mFirstItemPosition;

        return childIndex < 0 || childIndex >= getChildCount() ? -1 : childIndex;
    }

    /**
     * Trigger axes use hysteresis: crossing 0.5 pages once, and the latch only clears once the
     * axis falls to 0.3 or below, so values between them neither page nor re-arm.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        float leftTrigger = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
        if (leftTrigger > 0.3f)
        {
            if (leftTrigger > 0.5f && !mPageScrollLeft)
            {
                mPageScrollLeft = true;
                if (pageScroll(false))
                    return true;
            }
        }
        else
        {
            mPageScrollLeft = false;
        }

        float rightTrigger = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
        if (rightTrigger > 0.3f)
        {
            if (rightTrigger > 0.5f && !mPageScrollRight)
            {
                mPageScrollRight = true;
                if (pageScroll(true))
                    return true;
            }
        }
        else
        {
            mPageScrollRight = false;
        }

        return super.onGenericMotionEvent(event);
    }

    /**
     * Jumps four columns while keeping the row, then steps back by whole columns until the
     * position is in range: with 2 rows and 9 items, paging down from 5 gives 13, then 11, 9 and
     * finally 7, still in row 1.
     */
    private boolean pageScroll(boolean pageDown)
    {
        int oldPosition = mSelectedPosition;
        int tileJump = 4;
        int count = mAdapter.getCount();

        int newPosition = mSelectedPosition;

        if (pageDown)
        {
            newPosition += mRowCount * tileJump;
        }
        else
        {
            newPosition -= mRowCount * tileJump;
        }


        while (newPosition > count - 1) {
            newPosition -= mRowCount;
        }

        while (newPosition < 0) {
            newPosition += mRowCount;
        }

        // Reports whether the selection actually moved, so a page at either end leaves the event
        // unconsumed.
        if (newPosition != oldPosition) {
            setSelection(newPosition);
            return true;
        }
        return false;
    }

    /**
     * The tile key listener sees the event first and can consume it; otherwise it goes to
     * onKeyDown or onKeyUp by action, and it is never passed on to super.dispatchKeyEvent or to
     * the child views.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean baseHandled = false;

        if (mTileKeyListener != null && mSelectedPosition >= 0 && mSelectedPosition < mAdapter.getCount())
            baseHandled = mTileKeyListener.onKeyEvent(mSelectedPosition, event);

        return baseHandled ||
                ((event.getAction() == KeyEvent.ACTION_DOWN && onKeyDown(event.getKeyCode(), event)) |
                (event.getAction() == KeyEvent.ACTION_UP && onKeyUp(event.getKeyCode(), event)));
    }

    /**
     * Odd repeat counts are consumed without moving, so a held D-pad advances on every other
     * repeat. Each direction stays inside the grid: down from position 4 with 2 rows moves to 5
     * only if item 5 exists. The method reports the key as handled when the selection changed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (event.getRepeatCount() != 0 && event.getRepeatCount() % 2 != 0)
            return true;

        int oldSelection = mSelectedPosition;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                setSelection(mSelectedPosition % mRowCount < mRowCount - 1 && mSelectedPosition + 1 < mAdapter.getCount() ? mSelectedPosition + 1 : mSelectedPosition);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                setSelection(mSelectedPosition % mRowCount > 0 ? mSelectedPosition - 1 : mSelectedPosition);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Right moves one column in the same row only when a later column exists and holds
                // an item in that row; otherwise the selection stays put.
                setSelection(mSelectedPosition / mRowCount < (mAdapter.getCount() - 1) / mRowCount && mSelectedPosition + mRowCount < mAdapter.getCount() ? mSelectedPosition + mRowCount : mSelectedPosition);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                setSelection(mSelectedPosition / mRowCount > 0 ? mSelectedPosition - mRowCount : mSelectedPosition);
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                if (!mPageScrollLeft)
                {
                    mPageScrollLeft = true;
                    pageScroll(false);
                }
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                if (!mPageScrollRight)
                {
                    mPageScrollRight = true;
                    pageScroll(true);
                }
                break;
        }
        return oldSelection != mSelectedPosition || super.onKeyDown(keyCode, event);
    }

    /**
     * A and X report the current tile through the OnItemSelectedListener, used here as activation,
     * and are always consumed; releasing L1 or R1 re-arms paging.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_X:
                // Report the current tile to the item selected listener
                OnItemSelectedListener listener = getOnItemSelectedListener();

                if (listener != null)
                    listener.onItemSelected(this, mSelectedView,
                           mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
                return true;
            case KeyEvent.KEYCODE_BUTTON_L1:
                mPageScrollLeft = false;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                mPageScrollRight = false;
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setTileKeyListener(TileKeyListener listener)
    {
        mTileKeyListener = listener;
    }

    public void setTileSelectedListener(TileSelectedListener listener)
    {
        mTileSelectedListener = listener;
    }

    /**
     * Focus drives grid-level selection, which also shows or hides the tile overlays.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        setSelected(gainFocus);
    }

    /**
     * Height covers only the rows actually used, so 1 item in a 2-row grid is one cell tall. Width
     * is the number of columns times the cell stride plus padding, capped by the parent spec: 5
     * items in 2 rows with cell 100 and spacing 10 give 3 × 110 = 330.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec)
    {
        int appCount = mAdapter != null ? mAdapter.getCount() : 0;
        int maxRows = Math.min(mRowCount, appCount);
        int desiredHeight = (maxRows * mCellHeight) + ((maxRows - 1) * mCellSpacing);

        // Stays zero until a cell has been measured, and when there are no items (maxRows 0 would
        // give a negative height).
        desiredHeight = desiredHeight < 0 || mCellHeight <= 0 ? 0 : desiredHeight;

        int desiredWidth = ((int)Math.ceil((double)appCount / (double)mRowCount) * (mCellWidth + mCellSpacing)) + getPaddingLeft() + getPaddingRight();
        int width = Math.min(desiredWidth, getDefaultSize(desiredWidth, widthSpec));

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Posting defers the request until after the current layout pass, so each step of a running
     * scroll gets a fresh layout.
     */
    private void postRequestLayout()
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                requestLayout();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // computeScrollOffset advances the scroller and returns true while it is still animating;
        // that result decides whether another layout is posted at the end.
        super.onLayout(changed, left, top, right, bottom);

        if (mAdapter != null)
        {
            boolean postLayout = mScroller.computeScrollOffset();
            // A grid with nothing laid out only needs filling rightward from position 0.
            if (getChildCount() == 0 && mFirstItemPosition == 0 && mLastItemPosition == -1)
            {
                fillToTheRight();
            }
            else
            {
                fillExisting();
                fillToTheRight();
                fillToTheLeft();
            }

            if (isSelected() && mSelectedPosition == -1)
                setSelection(0);

            // Children are positioned before pruning because removeNonVisibleViews tests their
            // laid-out edges.
            positionItems();
            removeNonVisibleViews();

            if (postLayout)
                postRequestLayout();
        }
    }

    /**
     * Prepends whole columns while the first column's left edge is still right of zero,
     * decrementing mFirstItemPosition for each added tile.
     */
    private void fillToTheLeft()
    {
        int horizontalSpace = getCellPosition(mFirstItemPosition).left;

        while (horizontalSpace > 0 && mFirstItemPosition > 0)
        {
            for (int i = 0; i < mRowCount && mFirstItemPosition > 0; i++)
                addAndMeasureChild(getView(--mFirstItemPosition), TOP);
            horizontalSpace -= mCellWidth + mCellSpacing;
        }
    }

    /**
     * Appends whole columns, starting from the right edge of the last child's column (or 0 when
     * there are none), until the width is covered or the adapter runs out.
     */
    private void fillToTheRight()
    {
        int horizontalSpace = 0;

        if (getChildCount() != 0)
            horizontalSpace = getCellPosition(mLastItemPosition).right;

        while (horizontalSpace < getWidth() && mLastItemPosition < mAdapter.getCount() - 1)
        {
            for (int i = 0; i < mRowCount && mLastItemPosition < mAdapter.getCount() - 1; i++)
                addAndMeasureChild(getView(++mLastItemPosition), BOTTOM);
            horizontalSpace += mCellWidth + mCellSpacing;
        }
    }

    /**
     * Recreates any child missing from the current position range, appending it; with the 0 and -1
     * empty marker it simply fills rightward.
     */
    private void fillExisting()
    {
        if (mAdapter.getCount() == 0)
            return;

        if (mFirstItemPosition == 0 && mLastItemPosition == -1)
        {
            fillToTheRight();
        }
        else
        {
            for (int currPos = mFirstItemPosition; currPos <= mLastItemPosition; currPos++)
            {
                if (getChildAt(getChildIndex(currPos)) == null)
                    addAndMeasureChild(getView(currPos), BOTTOM);
            }
        }
    }

    /**
     * Cell rectangle in view coordinates: with 2 rows, cell 100×80, spacing 10, no scroll or
     * padding, position 5 maps to column 2 and row 1, giving Rect(220, 90, 320, 170).
     */
    private Rect getCellPosition(int position)
    {
        int left = ((position / mRowCount) * (mCellWidth + mCellSpacing)) - mScroller.getCurrX() + getPaddingLeft();
        int top = ((position % mRowCount) * (mCellHeight + mCellSpacing));
        return new Rect(left, top, left + mCellWidth, top + mCellHeight);
    }

    /**
     * Null views, which getView returns past the adapter's end, are skipped; addViewInLayout adds
     * without requesting another layout.
     */
    private void addAndMeasureChild(View view, int side)
    {
        if (view != null)
        {
            ViewGroup.LayoutParams params = view.getLayoutParams();

            if (null == params)
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addViewInLayout(view, side, params, true);
            view.measure(mCellWidth, mCellHeight);
        }
    }

    /**
     * Builds the view for a position from the adapter using a scrapped view when available, and
     * returns null past the end. The first view obtained while the cell size is unknown sets that
     * size, notifies the size listener and posts a layout so measuring uses it.
     */
    private View getView(int position)
    {
        if (position >= mAdapter.getCount())
            return null;

        View view = mAdapter.getView(position, getScrapView(), this);

        if (position == mSelectedPosition)
            setSelectedView(view);

        if (mCellWidth == 0 || mCellHeight == 0)
        {
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            mCellWidth = view.getMeasuredWidth();
            mCellHeight = view.getMeasuredHeight();
            if (mSizeComputedListener != null && mCellHeight > 0 && mCellWidth > 0)
            {
                mSizeComputedListener.onSizeComputed();
            }
            postRequestLayout();
        }

        updateChildOverlay(view, isSelected());
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The result is treated as a child index and offset by mFirstItemPosition to get
                // the adapter position.
                int position = getPositionForView(view);

                if (position != INVALID_POSITION)
                {
                    position += mFirstItemPosition;

                    // A click is turned into an A press and release, sent to the tile key listener
                    // or, without one, straight to the item, which must be a TileInfo.
                    if (mTileKeyListener != null)
                    {
                        mTileKeyListener.onKeyEvent(position, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
                        mTileKeyListener.onKeyEvent(position, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
                    }
                    else
                    {
                        TileInfo tile = (TileInfo)mAdapter.getItem(position);

                        tile.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
                        tile.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
                    }
                }
            }
        });
        return view;
    }

    /**
     * Child i always sits at position mFirstItemPosition + i, so its cell follows from that
     * position.
     */
    private void positionItems()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            Rect cellPosition = getCellPosition(mFirstItemPosition + i);

            child.measure(mCellWidth, mCellHeight);
            child.layout(cellPosition.left, cellPosition.top, cellPosition.right, cellPosition.bottom);
        }
    }

    /**
     * Scraps off-screen tiles at both ends. On the left it removes whole columns while the first
     * child lies fully left of zero, keeping at least one column and advancing mFirstItemPosition.
     * On the right it removes trailing tiles one at a time, keeping at least one.
     */
    private void removeNonVisibleViews()
    {
        int childCount = getChildCount();

        if (mFirstItemPosition != mAdapter.getCount() - 1 && childCount > mRowCount)
        {
            for (int i = 0; i < mAdapter.getCount() && getChildAt(0).getRight() < 0 && childCount > mRowCount; i += mRowCount)
            {
                for (int j = 0; j < mRowCount; j++)
                {
                    View view = getChildAt(0);

                    removeViewInLayout(view);
                    scrapView(view);
                }
                childCount -= mRowCount;
                mFirstItemPosition += mRowCount;
            }
        }

        if (mLastItemPosition != 0 && childCount > 1)
        {
            View viewToRemove = getChildAt(childCount - 1);

            // The right edge compares each child's left edge with the scroll offset plus the view
            // width, stepping mLastItemPosition back for each removed tile.
            while (viewToRemove != null && viewToRemove.getLeft() > mScroller.getCurrX() + getWidth())
            {
                removeViewInLayout(viewToRemove);
                childCount--;

                scrapView(viewToRemove);

                mLastItemPosition--;

                if (childCount <= 1)
                    return;
                viewToRemove = getChildAt(childCount - 1);
            }
        }
    }

    /**
     * Reconciles the children with a changed data set: clamps the position range, rebuilds from
     * scratch when the items shrank below what is shown, and otherwise rebinds each child's
     * TileInfo in place. Children must be TileViews and items TileInfos.
     */
    private DataSetObserver mObserver = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            super.onChanged();

            invalidate();
            // The range is kept only when items remain and the last position is at most the new
            // count: last 4 with 4 items clamps to 3, while last 9 with 6 items drops all views
            // and restarts from the empty marker.
            if (mAdapter.getCount() > 0 && mLastItemPosition <= mAdapter.getCount())
            {
                // Clamp last item position to the last adapter position.
                mLastItemPosition = StrictMath.min(mLastItemPosition, mAdapter.getCount() - 1);

                // Clamp first item position to the adapter count.
                mFirstItemPosition = StrictMath.min(mFirstItemPosition, mAdapter.getCount());
            }
            else
            {
                mFirstItemPosition = 0;
                mLastItemPosition = -1;
                removeAllViewsInLayout();
            }

            if (getChildCount() + mFirstItemPosition > mAdapter.getCount())
            {
                // Remove all views and let them be rebuilt instead of trying to sync
                // if amount of items in list is less than we currently have displayed.
                removeAllViewsInLayout();
            }
            else
            {
                for (int i = 0; i < getChildCount() && mFirstItemPosition + i < mAdapter.getCount(); i++)
                    ((TileView) getChildAt(i)).setInfo((TileInfo) mAdapter.getItem(mFirstItemPosition + i));
            }

            requestLayout();

            // While the grid is selected, the selected item refreshes the controller legend, which
            // requires the context to be an OuyaActivity.
            TileInfo selectedInfo = (TileInfo)getSelectedItem();

            if (selectedInfo != null && isSelected())
                selectedInfo.updateControllerButtonLegend(((OuyaActivity)getContext()).getControllerLegend());
        }
    };

    @Override
    public boolean hasOverlappingRendering()
    {
        return false;
    }

    /**
     * Saves the scroller's final X rather than its current one, so a scroll in progress is saved
     * at its destination.
     */
    public Bundle getStateBundle()
    {
        Bundle theBundle = new Bundle(TileGridView.class.getClassLoader());

        theBundle.putInt(STATE_NAME_SELECTED_POSITION, mSelectedPosition);
        theBundle.putInt(STATE_NAME_SCROLL_X, mScroller.getFinalX());
        theBundle.putInt(STATE_NAME_CELL_HEIGHT, mCellHeight);
        theBundle.putInt(STATE_NAME_CELL_WIDTH, mCellWidth);
        theBundle.putInt(STATE_NAME_CELL_SPACING, mCellSpacing);
        theBundle.putInt(STATE_NAME_ROW_COUNT, mRowCount);
        theBundle.putInt(STATE_NAME_FIRST_ITEM_POSITION, mFirstItemPosition);
        theBundle.putInt(STATE_NAME_LAST_ITEM_POSITION, mLastItemPosition);
        theBundle.putInt(STATE_NAME_MAX_SELECTED_COL, mMaxSelectedCol);
        theBundle.putInt(STATE_NAME_MAX_SELECTED_ROW, mMaxSelectedRow);
        theBundle.putBoolean(STATE_NAME_SELECTED, mSelected);

        return theBundle;
    }

    /**
     * Restores geometry, range and selection from a saved bundle, clamps the range to the current
     * adapter, reselects the saved tile (capped to the last item) and jumps the scroller to the
     * saved offset. The adapter must already be set.
     */
    public void resumeFromBundle(Bundle theBundle)
    {
        int lastSelected = -1;
        int scrollX = 0;

        if (theBundle != null)
        {
            // Get ready to layout based on saved position properties
            measure(0, 0);

            lastSelected = theBundle.getInt(STATE_NAME_SELECTED_POSITION);
            scrollX = theBundle.getInt(STATE_NAME_SCROLL_X);
            mCellHeight = theBundle.getInt(STATE_NAME_CELL_HEIGHT);
            mCellWidth = theBundle.getInt(STATE_NAME_CELL_WIDTH);
            mCellSpacing = theBundle.getInt(STATE_NAME_CELL_SPACING);
            mRowCount = theBundle.getInt(STATE_NAME_ROW_COUNT);
            mFirstItemPosition = theBundle.getInt(STATE_NAME_FIRST_ITEM_POSITION);
            mLastItemPosition = theBundle.getInt(STATE_NAME_LAST_ITEM_POSITION);
            mMaxSelectedCol = theBundle.getInt(STATE_NAME_MAX_SELECTED_COL);
            mMaxSelectedRow = theBundle.getInt(STATE_NAME_MAX_SELECTED_ROW);
            mSelected = theBundle.getBoolean(STATE_NAME_SELECTED);

            if (mSizeComputedListener != null)
                mSizeComputedListener.onSizeComputed();

            // Clamp last item position to the last adapter position.
            mLastItemPosition = StrictMath.min(mLastItemPosition, mAdapter.getCount() - 1);

            // Clamp first item position to the adapter count.
            mFirstItemPosition = StrictMath.min(mFirstItemPosition, mAdapter.getCount());
        }

        if (lastSelected != -1)
        {
            if (lastSelected >= mAdapter.getCount())
                lastSelected = mAdapter.getCount() - 1;
            setSelection(lastSelected >= 0 ? lastSelected : 0);
        }

        // abortAnimation moves the current X to the final X, so the restored offset applies at
        // once without animating.
        mScroller.setFinalX(scrollX);
        mScroller.abortAnimation();
        postInvalidate();
        postRequestLayout();
    }

    @Override
    public void invalidate()
    {
        super.invalidate();
    }

    /**
     * Clears the tile's info so a recycled view doesn't keep showing its old item; only TileViews
     * may be scrapped.
     */
    private void scrapView(View view)
    {
        ((TileView) view).setInfo(null);

        if (mCachedItemViews.size() < VIEW_BIN_MAX_SIZE)
            mCachedItemViews.add(view);
    }

    /**
     * Returns null when the pool is empty, so the adapter creates a fresh view.
     */
    private View getScrapView()
    {
        return mCachedItemViews.isEmpty() ? null : (View) mCachedItemViews.remove(0);
    }

    /**
     * The listener fires when a cell size is first measured and when one is restored from a
     * bundle.
     */
    public void setOnSizeComputedListener(OnSizeComputedListener sizeListener)
    {
        mSizeComputedListener = sizeListener;
    }
}
