/*
 * Pans a larger child across the visible area as D-pad focus moves, so the newly focused view
 * always sits inside the padded window. Key events not consumed by children go to executeKeyEvent,
 * which asks FocusFinder for the next view, scrolls it into view through scrollToView and panBy,
 * then hands focus over. panBy either jumps at once (quick scroll) or starts a 750 ms Scroller
 * animation that computeScroll advances on each frame. A global layout listener re-scrolls to the
 * current focus after every layout pass, unless setSeeking(false) has asked to skip one.
 */
package tv.zalvetra.console.launcher.ui.motion;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import tv.zalvetra.console.analytics.ScrollAnalytics;
import tv.zalvetra.console.analytics.ScrollDirection;

/**
 * A custom view group to handle panning behaviour via D-pad.
 */
public class PanningMotionView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private final Scroller scroller;
    /**
     * Scratch rectangle shared by executeKeyEvent and scrollToView; it holds the focused view's
     * bounds in this view's scrolled coordinates.
     */
    Rect drawingRect;
    private ScrollStartedListener scrollStartedListener;
    private boolean seeking = true;
    private boolean skipNextLayout = false;
    private boolean quickScroll = false;

    public PanningMotionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        drawingRect = new Rect();
        scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
        setClipChildren(false);
        setClipToPadding(false);

        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public PanningMotionView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PanningMotionView(Context context) {
        this(context, null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Children get first chance at the key, and only events they leave unconsumed drive
        // panning.
        return super.dispatchKeyEvent(event) || executeKeyEvent(event);
    }

    public boolean executeKeyEvent(KeyEvent event) {
        int direction = 0;
        drawingRect.setEmpty();
        // Only events whose action is 0 are handled; every other action, and every key other than
        // the four arrows, returns false.
        if (event.getAction() == 0) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // The direction value FocusFinder and requestFocus take for this arrow.
                    direction = 33;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    direction = 130;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    direction = 17;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    direction = 66;
                    break;
                default:
                    direction = 0;
            }
            if (direction != 0) {
                return moveFocus(direction);
            }
        }
        return false;
    }

    private boolean moveFocus(int direction) {
        View currentFocused = findFocus();
        // When this view itself holds focus it is treated as no focus, so FocusFinder searches
        // from the edge rather than from a child.
        if (currentFocused == this) {
            currentFocused = null;
        }

        View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, direction);
        if (nextFocused != null) {
            // The pan starts before focus moves, so a listener reacting to focus already sees the
            // scroll under way.
            scrollToView(nextFocused);
            nextFocused.requestFocus(direction);
            return true;
        } else {
            return false;
        }
    }

    public void scrollToFocus() {
        if (seeking) {
            View currentFocusedView = findFocus();
            scrollToView(currentFocusedView);
        }
    }

    private boolean scrollToView(View currentFocusedView) {
        boolean changed = false;
        if (currentFocusedView != null) {
            // The rectangle is taken in the child's own space and then shifted by every ancestor's
            // offset and scroll up to this view.
            currentFocusedView.getDrawingRect(drawingRect);

            offsetDescendantRectToMyCoords(currentFocusedView, drawingRect);

            int dx = computeHorizontalOffset(drawingRect);
            int dy = computeVerticalOffset(drawingRect);
            if (dx != 0 || dy != 0) {
                panBy(dx, dy);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Returns how far to scroll so the rect fits between the padded edges; for width 1000, scrollX
     * 200 and padding 50 on each side the window is 250..1150, so right 1300 gives 150 and left
     * 100 gives -150. The right edge is checked first, so a rect wider than the window gets its
     * right edge aligned.
     */
    private int computeHorizontalOffset(Rect rect) {
        int width = getWidth();
        int scrollX = getScrollX();
        int paddedScrollLeft = scrollX + getPaddingLeft();
        int paddedScrollRight = scrollX + width - getPaddingRight();

        if (rect.right > paddedScrollRight) {
            return rect.right - paddedScrollRight;
        }

        if (paddedScrollLeft > rect.left) {
            return rect.left - paddedScrollLeft;
        }
        return 0;
    }

    /**
     * Same rule on the vertical axis: bottom overflow wins over top overflow, and 0 means the rect
     * already fits.
     */
    private int computeVerticalOffset(Rect rect) {
        int height = getHeight();
        int scrollY = getScrollY();
        int paddedScrollTop = scrollY + getPaddingTop();
        int paddedScrollBottom = scrollY + height - getPaddingBottom();

        if (rect.bottom > paddedScrollBottom) {
            return rect.bottom - paddedScrollBottom;
        }

        if (paddedScrollTop > rect.top) {
            return rect.top - paddedScrollTop;
        }

        return 0;

    }

    public void panBy(int dx, int dy) {
        // If the target would fall left of the left padding, the scroll is sent to x 0; with
        // scrollX 40, padding 20 and dx -30 the target 10 is below 20, so dx becomes -40.
        if (getScrollX() + dx < getPaddingLeft()) {
            dx = -getScrollX();
        }
        // A request landing on the scroller's current final position does not restart the
        // animation, but analytics and the listener below still fire.
        if (getScrollX() + dx != scroller.getFinalX() ||
                getScrollY() + dy != scroller.getFinalY()) {
            if (quickScroll) {
                scrollBy(dx, dy);
            } else {
                // Duration is in milliseconds and uses the accelerate-decelerate curve set in the
                // constructor.
                scroller.startScroll(getScrollX(), getScrollY(), dx, dy, 750);
            }
        }
        // Only horizontal moves larger than 30 pixels are reported; vertical movement is never
        // tracked.
        if (Math.abs(dx) > 30) {
            ScrollDirection scrollDirection = dx > 0 ? ScrollDirection.SCROLL_LTR : ScrollDirection.SCROLL_RTL;
            ScrollAnalytics.getInstance(getContext()).track(scrollDirection);
        }
        if (scrollStartedListener != null) {
            scrollStartedListener.onScrollStarted(dx, dy);
        }
        invalidate();
    }

    public void setOnScrollStartedListener(ScrollStartedListener listener) {
        scrollStartedListener = listener;
    }

    @Override
    public void computeScroll() {
        // While the Scroller is running, each draw pass moves to its current position; scrollTo
        // invalidates on change, and the else branch asks for another frame when the position has
        // not yet moved.
        if (scroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            if (oldX != x || oldY != y) {
                scrollTo(x, y);
                onScrollChanged(getScrollX(), getScrollY(), oldX, oldY);
            } else {
                invalidate();
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        // The skip is consumed by one layout pass; later passes scroll to focus again, which still
        // does nothing while seeking is false.
        if (skipNextLayout) {
            skipNextLayout = false;
        } else {
            scrollToFocus();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Nothing is corrected for unbounded parents or an empty group; only the first child is
        // adjusted.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                || getChildCount() <= 0)
            return;

        final View child = getChildAt(0);
        final int parentHeight = getMeasuredHeight();
        final int parentWidth = getMeasuredWidth();
        // A child smaller than the view in either dimension is re-measured to exactly the padded
        // size, so it fills the window instead of floating at its natural size.
        if (child.getMeasuredHeight() < parentHeight || child.getMeasuredWidth() < parentWidth) {
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth - getPaddingLeft()
                    - getPaddingRight(), MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(parentHeight - getPaddingTop()
                    - getPaddingBottom(), MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    @Override
    protected void measureChild(final View child, final int parentWidthMeasureSpec,
            final int parentHeightMeasureSpec) {
        // Children are measured without bounds so they can grow larger than this view and be
        // panned.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void measureChildWithMargins(
        final View child,
        final int parentWidthMeasureSpec,
        final int widthUsed,
        final int parentHeightMeasureSpec,
        final int heightUsed) {
        // Requires margin layout params; the parent's limits and the space already used are
        // ignored, and both axes are measured without bounds.
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child
                .getLayoutParams();

        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.leftMargin + lp.rightMargin,
                MeasureSpec.UNSPECIFIED);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
        if (!seeking) {
            skipNextLayout = true;
        }

    }

    @Deprecated
    public int getRemainingX() {
        // Distance left to pan horizontally toward the Scroller's final position.
        return scroller.getFinalX() - getScrollX();
    }

    public void setQuickScroll(boolean quickScroll) {
        this.quickScroll = quickScroll;
    }
}
