/*
 * Keeps one child of this LinearLayout as the menu's current item. The D-pad up and down keys move
 * it, and the A button reports it to a listener. Each added child gets a click listener, and the
 * first visible child that contains an OuyaTextView becomes the initial item. The child's selected
 * flag is the indicator: before activate() it always shows, and afterwards it shows only while the
 * menu has focus in a focused window. Moves and clicks log analytics events.
 */
package tv.zalvetra.console.launcher.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.zalvetra.console.analytics.Analytics;
import tv.zalvetra.console.analytics.AnalyticsEvent;
import tv.zalvetra.console.widgets.OuyaTextView;

public class MenuView extends LinearLayout implements View.OnFocusChangeListener {
    /**
     * Index of the current item, or -1 until a visible child containing an OuyaTextView is added.
     */
    private int selectedIndex = -1;
    /**
     * Set by activate(); while false, the indicator shows regardless of focus.
     */
    private boolean active = false;
    /**
     * Starts as a MenuNoOpListener, so a listener object exists before setItemClickedListener
     * replaces it.
     */
    MenuItemSelectionListener itemClickedListener = new MenuNoOpListener(this);

    public MenuView(Context context) {
        super(context);
        init();
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean focused) {
        if (this == v) {
            updateSelection(focused, hasWindowFocus());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updateSelection(hasFocus(), hasFocus);
    }

    private void updateSelection(boolean focused, boolean windowFocused) {
        // Skips -1, before any item is chosen, and any index beyond the current child count.
        if (selectedIndex >= 0 && selectedIndex < getChildCount() && getChildAt(selectedIndex) != null) {
            // Once active, the selection indicator displays only if the menu is focused in a focused window.
            getChildAt(selectedIndex).setSelected(shouldShowSelection());
        }
    }
    
    private boolean shouldShowSelection() {
        // For example, after activate() a loss of window focus makes this false and clears the
        // current child's flag; before activate() it is true.
        return !active || (hasWindowFocus() && hasFocus());
    }

    public void activate() {
        active = true;
        
        // Keep selection indicator visibility consistent with focus.
        onFocusChange(this, hasFocus());
    }

    @Override
    public void addView(View child, int index) {
        selectIfFirstVisible(child);
        setupTouchListener(child);
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        selectIfFirstVisible(child);
        setupTouchListener(child);
        super.addView(child, index, params);
    }

    public OuyaTextView getCurrentSelection() {
        View currentSelectedView = getChildAt(selectedIndex);
        // Returns null when no item is chosen, or when the current child is not marked selected,
        // as after activate() while the menu lacks focus.
        if ((currentSelectedView != null) && currentSelectedView.isSelected()) {
            return findTextView(currentSelectedView);
        }
        return null;
    }

    public void selectByText(String menuName, boolean playSound) {
        for (int i=0; i < getChildCount(); i++) {
            OuyaTextView textView = findTextView(getChildAt(i));
            if (textView != null) {
                if (textView.getText().equals(menuName)) {
                    select(i, playSound);
                    break;
                }
            }
        }
    }

    private void selectIfFirstVisible(View child ) {
        OuyaTextView childTextView = findTextView(child);
        if ((childTextView != null) && (selectedIndex < 0) && (child.getVisibility() == View.VISIBLE)) {
            // getChildCount() is read before super.addView, so the recorded index is the child's
            // position only when it is appended at the end; with three children, appending a
            // fourth records 3.
            selectedIndex = getChildCount();
            child.setSelected(shouldShowSelection());
        }
    }

    private void setupTouchListener(View child) {
        child.setOnClickListener(new MenuChildClickListener(this));
    }

    public void select(int index, boolean playSound) {
        if (index < 0 && index > getChildCount()-1) {
            return;
        }

        // Direction for skipping unusable children: toward lower indices when moving above the
        // current item, otherwise toward higher ones.
        int increment = index < selectedIndex ? -1 : 1;
        View newSelectionView = getChildAt(index);
        // Walks past children that are hidden, disabled or contain no OuyaTextView. For example,
        // from index 2 a press of up asks for 1; if 1 is hidden, the walk moves to 0. An index
        // outside the children makes getChildAt return null, so the selection stays.
        while (newSelectionView != null &&
                index >= 0 && index < getChildCount() - 1 &&
                (newSelectionView.getVisibility() != VISIBLE ||
                findTextView(newSelectionView) == null ||
                !newSelectionView.isEnabled())) {
            index += increment;
            newSelectionView = getChildAt(index);
        }
        // The walk can stop at the last child without testing it, so the landing child is checked
        // again here.
        if (newSelectionView != null) {
            if (newSelectionView.getVisibility() != VISIBLE || findTextView(newSelectionView) == null ||
                    !newSelectionView.isEnabled()) {
                return;
            }
        } else {
            return;
        }
        if(playSound) {
            // The flag only decides whether a BUTTON_FOCUS event is logged; the move happens
            // either way.
            Analytics.getInstance(getContext()).logEvent(AnalyticsEvent.BUTTON_FOCUS);
        }
        View oldSelectionView = getChildAt(selectedIndex);
        if (oldSelectionView != null) {
            oldSelectionView.setSelected(false);
        }
        selectedIndex = index;
        getChildAt(selectedIndex).setSelected(shouldShowSelection());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        int oldIndex = selectedIndex;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                select(selectedIndex - 1, true);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                select(selectedIndex + 1, true);
                break;
        }
        // The key counts as handled when the index moved; at either end, where select leaves it
        // unchanged, LinearLayout's default handling decides.
        if ((oldIndex != selectedIndex) || super.onKeyDown(keyCode, event)) {
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_A:
                // Fires only when the current child contains an OuyaTextView, and that text view,
                // not the child, is passed to the listener.
                if (findTextView(getChildAt(selectedIndex)) != null) {
                    Analytics.getInstance(getContext()).logEvent(AnalyticsEvent.BUTTON_CLICK);
                    itemClickedListener.onItemSelected(findTextView(getChildAt(selectedIndex)));
                    handled = true;
                }
                break;
        }
        if (handled || super.onKeyUp(keyCode, event)) {
            handled = true;
        }
        return handled;
    }

    public void setItemClickedListener(MenuItemSelectionListener itemClickedListener) {
        this.itemClickedListener = itemClickedListener;
    }

    /**
     * Matches by identity; returns -1 for null or for a view that is not a direct child.
     */
    public int findChildIndex(View child) {
        if (child != null) {
            for (int childIndex=0;childIndex<getChildCount();childIndex++) {
                if (getChildAt(childIndex) == child) {
                    return childIndex;
                }
            }
        }
        return -1;
    }

    // Returns the view itself if it is an OuyaTextView, otherwise the first one among its descendants.
    final OuyaTextView findTextView(View child) {
           if (child == null) {
                return null;
            } else if (child instanceof OuyaTextView) {
                return (OuyaTextView) child;
            } else if (child instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup)child;
                final int count =  parent.getChildCount();
                // Children are tried in order, and each subtree is searched fully before the next
                // sibling, so the first match in that order wins.
                for (int i=0; i < count; i++) {
                    View view = parent.getChildAt(i);
                    OuyaTextView textView = findTextView(view);
                    if (textView != null) {
                        return textView;
                    }
                }
            }
            return null;
        }
}
