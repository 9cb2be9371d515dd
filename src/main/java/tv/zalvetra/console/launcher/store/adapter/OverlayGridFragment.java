/*
 * A one-row StoreGridFragment of app tiles that runs only inside OverlayMenuActivity. Callers set
 * the scale, gray-out, padding and app-to-select options before the view is built. onCreateView
 * applies these options, zeroes the top and right margins and turns off the dark overlay. It also
 * installs listeners that report the focused tile's app uuid to the activity and hand key events
 * to the tile. Losing focus resets the selection to the first tile and reapplies the activity's
 * button legend.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.zalvetra.console.api.StoreManager;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.OverlayMenuActivity;
import tv.zalvetra.console.ui.ControllerButtonLegend;

public class OverlayGridFragment extends StoreGridFragment {

    private boolean maxedOut;
    /**
     * Returned to the base class through getScaleMultiplier; defaults to 1.
     */
    float scaleMultiplier = 1f;
    boolean clearPadding_left = false;
    boolean clearPadding_right = false;
    boolean usePlayControllerLegend = false;

    @Override
    protected float getScaleMultiplier() {
        return scaleMultiplier;
    }

    @Override
    protected boolean getGrayOutInstalledApps() {
        return grayOutInstalledApps;
    }

    boolean grayOutInstalledApps = true;

    /**
     * App uuid to pre-select; it is read only in onCreateView, so it must be set before the view
     * is created to take effect.
     */
    String uuidToSelect = null;

    private final StoreManager mStoreManager = StoreManager.getInstance(getActivity());
    private final Activity mActivity;

    public OverlayGridFragment() {
        mActivity = null;
    }

    public OverlayGridFragment(Activity activity) {
        mActivity = activity;
    }

    /**
     * Read only in onCreateView, so calls made after the view exists change nothing.
     */
    public void clearPadding(boolean left, boolean right) {
        clearPadding_left = left;
        clearPadding_right = right;
    }

    public void setUsePlayControllerLegend(boolean value) {
        usePlayControllerLegend = value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Checked first because the listeners and tryToSelectApp below cast getActivity() to
        // OverlayMenuActivity.
        if (!(getActivity() instanceof OverlayMenuActivity)) {
            throw new RuntimeException("OverlayGridFragment can only be attached to OverlayMenuActivity");
        }

        View result = super.onCreateView(inflater, container, savedInstanceState);
        mGrid.setRowCount(1);

        // paddings can be cleared through clearPadding()
        if (clearPadding_left) {
            // Each call keeps the other three paddings, so clearing left and right together zeroes
            // both sides without one undoing the other.
            mGrid.setPadding(0, mGrid.getPaddingTop(), mGrid.getPaddingRight(), mGrid.getPaddingBottom());
            mTitle.setPadding(0, mTitle.getPaddingTop(), mTitle.getPaddingRight(), mTitle.getPaddingBottom());
        }
        if (clearPadding_right) {
            mGrid.setPadding(mGrid.getPaddingLeft(), mGrid.getPaddingTop(), 0, mGrid.getPaddingBottom());
            mTitle.setPadding(mTitle.getPaddingLeft(), mTitle.getPaddingTop(), 0, mTitle.getPaddingBottom());
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) result.getLayoutParams();
        // The margins are zeroed only when the result already carries FrameLayout params.
        if (params != null) {
            params.topMargin = 0;
            params.rightMargin = 0;
        }

        mGrid.setDisableDarkOverlay(true);

        mGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the grid returns to the first tile and the activity's default
                // legend is reapplied.
                if(! hasFocus)
                    mGrid.setSelection(0);
                ControllerButtonLegend legend = ((OuyaActivity)getActivity()).getButtonLegend();
                if (! hasFocus)
                    OverlayMenuActivity.setupButtonLegend(legend);
            }
        });

        mGrid.setTileSelectedListener(new TileGridView.TileSelectedListener() {
            @Override
            public void onTileSelected(int pos) {
                // Selections made while the grid lacks focus are not reported to the activity.
                if(mGrid.hasFocus()) {
                    AppTileInfo item = (AppTileInfo)mAdapter.getItem(pos);
                    // notify the parent activity of the selection
                    ((OverlayMenuActivity)getActivity()).setSelectedAppUuid(item.getDescription().getUuid());
                }
            }
        });

        mGrid.setTileKeyListener(new TileGridView.TileKeyListener(){
            @Override
            public boolean onKeyEvent(int pos, KeyEvent evt) {
                // Every tile in this grid is treated as an AppTileInfo.
                AppTileInfo item = (AppTileInfo)mAdapter.getItem(pos);
                return item.onKeyEvent(evt);
            }
        });

        tryToSelectApp();

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setScaleMultiplier(float multiplier) {
        scaleMultiplier = multiplier;
    }

    public void setGrayOutInstalledApps(boolean grayOutInstalledApps) {
        this.grayOutInstalledApps = grayOutInstalledApps;
    }

    public void setUuidToSelect(String uuidToSelect) {
        this.uuidToSelect = uuidToSelect;
    }

    /**
     * Selects and focuses the first tile whose app uuid equals uuidToSelect, then clears the
     * activity's selected uuid. Nothing happens when no uuid was set or no tile matches.
     */
    private void tryToSelectApp() {
        if (uuidToSelect != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (((AppTileInfo)mAdapter.getItem(i)).getDescription().getUuid().equals(uuidToSelect)) {
                    mGrid.setSelection(i);
                    mGrid.requestFocus();
                    ((OverlayMenuActivity)getActivity()).setSelectedAppUuid(null);
                    break;
                }
            }
        }
    }

    // Overrides for base class
    @Override
    protected void postOnCreateView() {

    }

    @Override
    protected void updateTileOrderFromStoreResult() {

    }

}
