/*
 * Shows one store page as a vertical grid of horizontal tile rows. onCreate wires the grid,
 * presenter and search provider. Each onResume binds the cache and account services. onReady then
 * reads the content rating and requests the page's playlist, whose result is passed with
 * DiscoverPresenter to CacheTicklerService; the presenter rebuilds rowAdapter in onClear. Row and
 * column selection are saved on pause and restored on resume, and keys are swallowed while a
 * restored column is pending. Bury changes reach the affected rows through rowIndexes, which the
 * presenter fills.
 */
package tv.zalvetra.console.launcher.discover;

import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.koushikdutta.ion.Ion;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.SearchSource;
import tv.zalvetra.console.launcher.ServiceBinder;
import tv.zalvetra.console.launcher.ServiceType;
import tv.zalvetra.console.launcher.ServicesReadyListener;
import tv.zalvetra.console.launcher.SystemUpdateDialogs;
import tv.zalvetra.console.launcher.leanback.HorizontalGridView;
import tv.zalvetra.console.launcher.leanback.ItemRowAdapter;
import tv.zalvetra.console.launcher.leanback.ListRow;
import tv.zalvetra.console.launcher.leanback.OnChildSelectedListener;
import tv.zalvetra.console.launcher.leanback.PresenterAdapter;
import tv.zalvetra.console.launcher.leanback.VerticalGridView;
import tv.zalvetra.console.launcher.store.BuryListener;
import tv.zalvetra.console.launcher.store.BuryManager;
import tv.zalvetra.console.launcher.store.CacheTicklerService;
import tv.zalvetra.console.launcher.store.ContentRating;
import tv.zalvetra.console.launcher.store.StoreEventAdapter;
import tv.zalvetra.console.ui.ControllerButtonLegend;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.MiscUtil;
import tv.zalvetra.metrics.MetricsLogger;

public class DiscoverActivity extends OuyaActivity implements ServicesReadyListener, OnChildSelectedListener, BuryListener {

    /**
     * Package-private so DiscoverPresenter can read and restore its selection.
     */
    VerticalGridView grid;
    private View header;
    ProgressBar spinner;
    /**
     * Rows shown by grid; DiscoverPresenter.onClear replaces only the rows whose content changed.
     */
    ItemRowAdapter rowAdapter;
    DiscoverPresenter presenter;
    private ServiceBinder dataLoader;
    /**
     * Set in onReady and cleared in onPause, so applySystemUiFlags requests nothing while the
     * services are unbound.
     */
    private CacheTicklerService cacheTickler;
    private SearchSource searchSource;
    /* package */ String pageKey; 
    /* package */ String title;
    /**
     * Stays null until the first playlist request, so logLoadTime logs nothing before one was
     * made.
     */
    private Long loadStartTime;
    /* package */ int gridSelection;
    /* package */ Integer pendingColumn;
    /**
     * Column of the focused tile in the selected row; saved as "horizSelection".
     */
    private int columnPosition;
    /**
     * Content rating read from the account service; DiscoverPresenter uses it to filter apps.
     */
    ContentRating storeData;
    /**
     * Maps a tile uuid to a LinkedList of row indexes holding that tile. DiscoverPresenter fills
     * it and clears it at the start of each page.
     */
    HashMap rowIndexes;
    /**
     * Starts false, so the header fades in the first time selection leaves row 0.
     */
    private boolean headerVisible;
    /**
     * Read by onResume and onPause to decide whether to disable BuryManager and listen for bury
     * changes.
     */
    private boolean storeListening;
    /**
     * Snapshot written in onPause and consumed, then nulled, by onRestoreInstanceState on the next
     * onResume.
     */
    private Bundle savedState;
    /* package */ boolean dataPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discover);

        grid = (VerticalGridView) findView(R.id.discover_grid);
        header = findView(R.id.discover_header);

        spinner = (ProgressBar) findView(R.id.discover_spinner);
        
        DiscoverRowPresenter rowPresenter = new DiscoverRowPresenter();
        rowPresenter.setHeaderPresenter(new DiscoverRowHeaderPresenter());
        rowPresenter.setChildSelectedListener(this);

        rowAdapter = new ItemRowAdapter(rowPresenter);

        PresenterAdapter adapter = new PresenterAdapter(rowAdapter);
        adapter.setListener(new DiscoverRowCallback(this));

        grid.setAdapter(adapter);
        grid.setOnChildSelectedListener(this);

        // Passing this as listener makes onReady run once both services are bound.
        dataLoader = new ServiceBinder(this, this, ServiceType.CACHETICKLER, ServiceType.ACCOUNTS);

        // For a link such as .../featured, pageKey becomes "featured"; a last segment of
        // "discover" or "play", or no link at all, leaves pageKey null.
        Uri targetUri = getIntent().getData();
        if (targetUri != null &&
                !targetUri.getLastPathSegment().equals("discover") &&
                !targetUri.getLastPathSegment().equals("play")) {
            pageKey = targetUri.getLastPathSegment();
        }

        searchSource = createPresenter();

        rowIndexes = new HashMap();
        presenter = new DiscoverPresenter(this);

        // Bury listening is on unless onActiveChanged turns it off.
        storeListening = true;

        // 128 MB image cache
        Ion.getDefault(this).configure().getResponseCache().getFileCache().setMaxSize(128 * 1024 * 1024);

        setActivityTitle("");

        // Only A and B at first; onResume adds the Y and right-thumb labels, or shows just X in
        // kiosk mode.
        getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);

        // Makes the first onReady fetch the playlist; DiscoverPresenter.onClear clears it once
        // rows are shown.
        dataPending = true;

        // Restores selection and title directly from the bundle.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isSignedIn returns whether the update dialog is shown. When true, the update dialog call
        // runs and the rest is skipped: no restore, no bury registration, no service binding.
        if (isSignedIn()) {
            SystemUpdateDialogs.showUpdateDialog(this, "DiscoverActivity", true);
            return;
        }
        
        if (savedState != null) {
            onRestoreInstanceState(savedState);
        }
        if (storeListening) {
            // BuryManager is disabled while this screen is in front; onPause reverses both calls.
            BuryManager.setEnabled(false);
            BuryManager.addListener(this);
        }
        
        dataLoader.bindServices();
        
        ControllerButtonLegend legend = getControllerLegend();
        if (!ConfigManager.isKioskMode()) {
            legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_Y, R.string.search_allcaps, new Object[0]);
            legend.setButtonLabel(KeyEvent.KEYCODE_BUTTON_THUMBR, R.string.bury_allcaps, new Object[0]);
        } else {
            legend.setVisibleButtons(KeyEvent.KEYCODE_BUTTON_X);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (storeListening) {
            BuryManager.setEnabled(true);
            BuryManager.removeListener(this);
        }
        // Captures the current selection so onResume can restore it after the pause.
        savedState = new Bundle();
        onSaveInstanceState(savedState);

        // Forces a fresh playlist request on the next onReady, since the services are unbound
        // here.
        dataPending = true;
        dataLoader.unbindServices();
        cacheTickler = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keys are swallowed while a column selection is still being restored
        if (keyCode == KeyEvent.KEYCODE_BUTTON_Y || pendingColumn != null) {
            // Y is always swallowed on down; onKeyUp opens search for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
            if (!ConfigManager.isKioskMode()) {
                showSearchDialog(searchSource);
            }
            return true;
        }
        if (pendingColumn != null) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Selection is saved only when rows exist, so with no rows no "horizSelection" key is
        // written and no column becomes pending.
        if (grid.getAdapter().size() > 0) {
            outState.putInt("gridSelection", grid.getSelectedPosition());
            outState.putInt("horizSelection", columnPosition);
        }
        outState.putString("title", title);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        gridSelection = savedInstanceState.getInt("gridSelection", 0);
        // The saved index is applied only if that many rows are already present.
        if (gridSelection < grid.getAdapter().size()) {
            grid.setSelectedPosition(gridSelection);
        }
        // A column is pending only if one was saved (rows existed), so keys are swallowed only
        // until a row is selected.
        if (savedInstanceState.containsKey("horizSelection")) {
            pendingColumn = savedInstanceState.getInt("horizSelection", 0);
        }
        title = savedInstanceState.getString("title");
        setActivityTitle(title);
        
        savedState = null;
    }

    private View findView(int id) {
        return this.findViewById(id);
    }

    @Override
    public void onReady() {
        try {
            // The account value stored under the empty key is parsed into a content rating and
            // handed to the search provider. A RemoteException leaves storeData unchanged.
            storeData = ContentRating.fromLabel(dataLoader.getAccountService().getAccountValue(""));
            searchSource.onResultSelected(storeData);
        } catch (RemoteException e) {
        }
        cacheTickler = dataLoader.getCacheTicklerService();
        // Requests the playlist now that the cache service is bound.
        applySystemUiFlags();
    }
    
    @Override
    public void onChildSelected(ViewGroup parent, View view, int position, long id) {
        if (parent == grid) {            
            header.clearAnimation();
            // the header fades out on the first row and back in below it
            if (parent.getChildCount() > 2) {
                if (position == 0) {
                    if (headerVisible ) {
                        header.animate().alpha(0).setDuration(500);
                        headerVisible = false;
                    }
                }
                else if (!headerVisible) {
                    header.setAlpha(0);
                    header.setVisibility(View.VISIBLE);
                    header.animate().alpha(1).setDuration(500);
                    headerVisible = true;
                }
            }
            if (view != null) {
                HorizontalGridView inner = (HorizontalGridView) view.findViewById(R.id.row_content);
                // Applies a restored column once, clamped to the row. For example, pendingColumn 7
                // in a 5-tile row selects column 4; in an empty row nothing is selected. Either
                // way pendingColumn is cleared, which ends key swallowing.
                if (pendingColumn != null) {
                    int columns = inner.getAdapter().size();
                    if (pendingColumn < columns) {
                        inner.setSelectedPosition(pendingColumn);
                    } else if (columns > 0) {
                        inner.setSelectedPosition(columns-1);
                    }
                    pendingColumn = null;
                }
                columnPosition = inner.getSelectedPosition();
            }
        }
        else {
            // Selection inside a row: the position is kept in that row's controller so
            // DiscoverRowCallback can restore it when the row view is reattached. columnPosition
            // follows it only while the row has focus.
            DiscoverRowController controller = (DiscoverRowController) ((HorizontalGridView)parent).getAdapter();
            controller.setSelectedPosition(position);
            if (parent.hasFocus()) columnPosition = position;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ignore d-pad input while the grid or the selected row is still scrolling
        if (isDpadKey(event)) {
            // D-pad keys are consumed while the outer grid or the selected row is mid-scroll.
            if (grid.getLayoutManager().isScrolling()) return true;
            int gridPos = grid.getSelectedPosition();
            View row = grid.getChildAt(gridPos);
            if (row != null) {
                HorizontalGridView inner = (HorizontalGridView) row.findViewById(R.id.row_content);
                if (inner.getLayoutManager().isScrolling()) return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Fetches the page's playlist only when data is pending and the cache service is bound,
     * stamping loadStartTime for logLoadTime.
     */
    protected void applySystemUiFlags() {
        if (dataPending && cacheTickler != null) {
            loadStartTime = System.currentTimeMillis();
            cacheTickler.requestPlaylist(pageKey, new DiscoverResponseHandler(this));
        }
    }

    protected VerticalGridView getTileGrid() {
        return grid;
    }

    /**
     * Returns the content rating, not an activity.
     */
    protected ContentRating clearCurrentActivity() {
        return storeData;
    }

    /**
     * Scale applied by DiscoverPresenter to tiles of the first non-empty row of a page.
     */
    protected float getTileScale() {
        return 1.48f;
    }

    /**
     * Takes effect at the next onResume or onPause.
     */
    protected void onActiveChanged(boolean active) {
        storeListening = active;
    }

    /**
     * When true, DiscoverPresenter.onClear starts a VersionSyncTask over the page's app
     * descriptions.
     */
    protected boolean shouldPrefetch() {
        return true;
    }

    protected StoreEventAdapter getPresenter() {
        return presenter;
    }

    /**
     * Returns the search provider used by the Y button, not a StoreEventAdapter.
     */
    protected SearchSource createPresenter() {
        return new DiscoverSearchProvider(this);
    }

    protected void logLoadTime(Collection tileInfos) {
        if (loadStartTime != null) {
            // Elapsed seconds since the request, for example 2350 ms gives 2.35; logged as a
            // metric keyed by page.
            final float seconds = (System.currentTimeMillis() - loadStartTime) / 1000.0f;
            MetricsLogger.logMetric(this, "store_load", "elapsed_time", String.valueOf(seconds), "page", String.valueOf(pageKey));
            MiscUtil.logVerbose("DiscoverActivity", "Load time for: " + pageKey + " was: " + seconds);
        }
    }

    public boolean isSignedIn() {
        return SystemUpdateDialogs.isDialogShown();
    }

    @Override
    public void onBuryChanged(String uuid) {
        // Updates the buried state of this uuid in every row recorded for it. A row listed twice
        // gets updateBuried twice.
        LinkedList<Integer> indexes = (LinkedList<Integer>) this.rowIndexes.get(uuid);
        if (indexes != null) {
            if (indexes.size() != 0) {
                for (int rowIndex : indexes) {
                    ListRow row = (ListRow) this.rowAdapter.get(rowIndex);
                    TileAdapter tileAdapter = (TileAdapter) row.getAdapter();
                    tileAdapter.updateBuried(uuid);
                }    
            }
        }
    }
    
}
