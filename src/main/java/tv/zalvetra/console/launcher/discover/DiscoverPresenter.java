/*
 * Turns a stream of store callbacks for one page into tile rows for DiscoverActivity.
 * onStatusChanged starts a page and resets shared state. onStatusFlagChanged starts each row, the
 * app, link and mod callbacks append tiles, and onStop closes the row. onClear then swaps the
 * finished rows into the activity's rowAdapter, keeping unchanged rows and the current selection.
 * While building, it records each uuid's row indexes in the activity's rowIndexes and its latest
 * tile in tilesByUuid.
 */
package tv.zalvetra.console.launcher.discover;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.leanback.HorizontalGridView;
import tv.zalvetra.console.launcher.leanback.ListRow;
import tv.zalvetra.console.launcher.leanback.HeaderItem;
import tv.zalvetra.console.launcher.store.ContentRating;
import tv.zalvetra.console.launcher.store.StoreEventAdapter;
import tv.zalvetra.console.launcher.store.adapter.ModTileData;
import tv.zalvetra.console.launcher.store.adapter.ModTileInfo;
import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo;
import tv.zalvetra.console.launcher.store.adapter.TileFactory;
import tv.zalvetra.console.ui.ControllerButtonLegend;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.MiscUtil;

class DiscoverPresenter extends StoreEventAdapter {
    /**
     * Finished rows of the page being built, applied by onClear.
     */
    private final ArrayList rows = new ArrayList();
    /**
     * Tiles of the row currently being built; replaced at each onStatusFlagChanged.
     */
    private TileAdapter rowBuilder;
    private HeaderItem currentRow;
    private boolean showPrice;
    /**
     * Number of rows announced by onStatusChanged; used to tag the last row's header.
     */
    private int rowCount;
    /**
     * Index of the current row as given by onStatusFlagChanged, recorded in rowIndexes for each
     * tile.
     */
    private int rowIndex;
    final DiscoverActivity activity;
    final HashMap tilesByUuid = new HashMap();
    /**
     * One selector shared by every row's TileAdapter.
     */
    private final DiscoverPresenterSelector rowCache = new DiscoverPresenterSelector();
    /**
     * App descriptions of the page, handed to VersionSyncTask in onClear and then cleared.
     */
    private final ArrayList descriptions = new ArrayList();
    /**
     * True from page start until the first non-empty row is closed, so only that row's tiles are
     * scaled.
     */
    private boolean pendingScale;

    DiscoverPresenter(DiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatusChanged(String title, int count) {
        rowCount = count;
        rows.clear();
        pendingScale = true;
        activity.title = title;
        activity.setActivityTitle(title);
        // Index maps are cleared with the row list so entries from the previous page do not
        // persist.
        activity.rowIndexes.clear();
        tilesByUuid.clear();
        // The spinner stays visible until onClear hides it.
        activity.spinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStatusFlagChanged(String label, boolean priceVisible, int i) {                
        rowBuilder = new TileAdapter(rowCache);
        // the first and last rows get the ids -1 and -2
        currentRow = new HeaderItem((i == 0 ? -1 : (i == rowCount-1 ? -2 : i)), label, null);
        showPrice = priceVisible;
        rowIndex = i;
    }

    @Override
    public void onAppUpdated(AppDescription appDescription, boolean buried, Integer updateRank) {
        // Apps not allowed for the current content rating are dropped without a tile or index
        // entry.
        if (ContentRating.isAllowedFor(activity.storeData, appDescription)) {
            PurchasableTileInfo tile = (PurchasableTileInfo) TileFactory.getTileInfo(appDescription, activity);
            tile.setIsBuried(buried);
            // The row's size before adding gives tiles positions 0, 1, 2 in arrival order;
            // TileInfoComparator sorts by them.
            tile.setOriginalPosition(rowBuilder.size());
            if (updateRank != null) tile.setRank(updateRank);
            tile.setShowPrice(showPrice);
            if (pendingScale) {
                tile.setScale(activity.getTileScale());
            }
            rowBuilder.addItem(tile);

            // Appends the current row index to this uuid's list, creating the list on first sight.
            LinkedList l = (LinkedList) activity.rowIndexes.get(appDescription.getUuid());
            if (l == null) {
                l = new LinkedList();
                activity.rowIndexes.put(appDescription.getUuid(), l);
            }
            l.add(rowIndex);

            // A uuid seen in several rows keeps only its latest tile here.
            tilesByUuid.put(appDescription.getUuid(), tile);

            descriptions.add(appDescription);
        }
    }

    @Override
    public void onUriHandled(Uri uri, String text, String url) {
        // Link tiles are added with no bury flag, position, scale or rowIndexes entry, so
        // onBuryChanged never reaches them.
        rowBuilder.addItem(new LaunchingTagTileInfo(activity, uri, text, url));
    }

    @Override
    public void onModTileChanged(ModTileData data, boolean buried) {
        ModTileInfo modInfo = new ModTileInfo(activity, data);
        if (pendingScale) {
            modInfo.setScale(activity.getTileScale());
        }
        modInfo.setIsBuried(buried);
        modInfo.setOriginalPosition(rowBuilder.size());
        rowBuilder.addItem(modInfo);

        LinkedList l = (LinkedList) activity.rowIndexes.get(modInfo.getData().uuid);
        if (l == null) {
            l = new LinkedList();
            activity.rowIndexes.put(modInfo.getData().uuid, l);
        }
        l.add(rowIndex);

        tilesByUuid.put(modInfo.getData().uuid, modInfo);
    }

    @Override
    public void onStop() {
        // Empty rows are dropped, so rows can hold fewer entries than rowCount.
        if (rowBuilder.size() > 0) {
            rows.add(new ListRow(currentRow, rowBuilder));
            pendingScale = false;
            rowBuilder.refresh();
        }
    }

    @Override
    public void onClear() {
        super.onClear();
        // Records whether there was a selection to restore after the rows are swapped.
        boolean selection = false;
        if (((DiscoverActivity)activity).grid.getAdapter().size() > 0) {
            activity.gridSelection = ((DiscoverActivity)activity).grid.getSelectedPosition();
            View view = ((DiscoverActivity)activity).grid.getLayoutManager().findViewByPosition(activity.gridSelection);
            if (view != null) {
                HorizontalGridView inner = (HorizontalGridView) view.findViewById(R.id.row_content);
                // While pendingColumn is set, DiscoverActivity swallows key presses.
                activity.pendingColumn = inner.getSelectedPosition();
            }
            selection = true;
        }
        // replace only the rows whose content changed
        for (int i = 0; i< rows.size(); i++) {
            ListRow row = (ListRow) rows.get(i);
            ListRow oldRow = null;
            // Past the current row count oldRow stays null, which never matches, so the new row is
            // inserted.
            if (i < ((DiscoverActivity)activity).rowAdapter.size()) {
                oldRow = (ListRow) ((DiscoverActivity)activity).rowAdapter.get(i);
            }
            if (rowsMatch(oldRow, row)) {
                MiscUtil.logDebug("DiscoverActivity", "Found matching row for index: " + i);
            } else {
                if (oldRow != null) {
                    ((DiscoverActivity)activity).rowAdapter.remove(oldRow);
                }
                ((DiscoverActivity)activity).rowAdapter.add(i, row);
            }
        }
        // Rows past the new count are removed.
        while (rows.size() < ((DiscoverActivity)activity).rowAdapter.size()) {
            ((DiscoverActivity)activity).rowAdapter.remove(((DiscoverActivity)activity).rowAdapter.get(rows.size()));
        }
        // Re-selects the saved row only if it still exists after the swap.
        if (((DiscoverActivity)activity).rowAdapter.size() > activity.gridSelection) {
            if (((DiscoverActivity)activity).grid.getSelectedPosition() != activity.gridSelection) {
                ((DiscoverActivity)activity).grid.setSelectedPosition(activity.gridSelection);
            }
            if (selection) {
                View view = ((DiscoverActivity)activity).grid.getLayoutManager().findViewByPosition(activity.gridSelection);
                if (view != null) {
                    HorizontalGridView inner = (HorizontalGridView) view.findViewById(R.id.row_content);
                    inner.setSelectedPosition(activity.pendingColumn);
                    activity.pendingColumn = null;
                }
            }
        }
        if (!ConfigManager.isKioskMode()) {
            ControllerButtonLegend legend = activity.getControllerLegend();
            legend.showButton(KeyEvent.KEYCODE_BUTTON_Y);
            legend.showButton(KeyEvent.KEYCODE_BUTTON_THUMBR);
        }
        activity.runOnUiThread(new ShowTilesRunnable(this));
        activity.spinner.setVisibility(View.GONE);
        // Stops applySystemUiFlags from refetching until the next onPause.
        activity.dataPending = false;
        if (activity.shouldPrefetch()) {
            new VersionSyncTask(activity, activity, descriptions).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        descriptions.clear();
    }

    /**
     * True only when both rows have the same header name, the same tile count and equal tiles in
     * the same order. A null old row never matches. For example, rows named "Top" with tiles [a,
     * b] and [a, c] differ.
     */
    private boolean rowsMatch(ListRow listRow, ListRow listRow2) {
        boolean ret = false;
        do {
            if (listRow == null && listRow2 != null) break;
            String headerName = listRow.getHeaderItem().getName();
            if (!headerName.equals(listRow2.getHeaderItem().getName())) break;
            ret = true;
            TileAdapter adapterA = (TileAdapter) listRow.getAdapter();
            TileAdapter adapterB = (TileAdapter) listRow2.getAdapter();
            if (adapterA.size() != adapterB.size()) {
                ret = false;
                break;
            }
            for (int i = 0; i < adapterA.size(); i++) {
                Object a = adapterA.getItem(i);
                Object b = adapterB.getItem(i);
                if (!a.equals(b)) {
                    ret = false;
                    break;
                }
            }
            break;
        }
        while (true);
        return ret;
    }
}
