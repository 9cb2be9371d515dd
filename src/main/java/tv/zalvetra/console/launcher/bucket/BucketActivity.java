/*
 * Shows a two-row grid of tiles, either for a list of apps passed in the intent or for the mods
 * found for a package through ContentService. onCreate builds the grid and, from the extras, sets
 * the title, calls showApps directly, or starts a mod search whose results reach showMods on the
 * UI thread. Both show methods rebuild the adapter and pick the tile whose UUID was saved across
 * recreation. They scroll to it on the next animation frame and refresh the controller legend.
 * Search on the Y button is offered only while app tiles are shown.
 */
package tv.zalvetra.console.launcher.bucket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.content.ContentService;
import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.api.content.SearchListener;
import tv.zalvetra.console.api.content.SortOrder;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.discover.DiscoverPresenterSelector;
import tv.zalvetra.console.launcher.leanback.GridUtils;
import tv.zalvetra.console.launcher.leanback.HorizontalGridView;
import tv.zalvetra.console.launcher.leanback.ItemRowAdapter;
import tv.zalvetra.console.launcher.leanback.PresenterAdapter;
import tv.zalvetra.console.launcher.store.adapter.AppTileInfo;
import tv.zalvetra.console.launcher.store.adapter.ModTileData;
import tv.zalvetra.console.launcher.store.adapter.ModTileInfo;
import tv.zalvetra.console.launcher.store.adapter.TileFactory;
import tv.zalvetra.console.launcher.store.adapter.TileInfo;
import tv.zalvetra.console.ui.ControllerButtonLegend;

public class BucketActivity extends OuyaActivity {
    static final String TAG = BucketActivity.class.getSimpleName();
    
    HorizontalGridView gridView;
    private ItemRowAdapter tileAdapter;
    private boolean hasSearch;
    private AppSearchFilter searchFilter;
    private ArrayList tiles = new ArrayList();
    private ContentService modManager;
    /**
     * UUID of the tile selected when state was last saved; both show methods use it to choose the
     * starting selection.
     */
    private String lastUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bucket);
        
        gridView = (HorizontalGridView) findViewById(R.id.bucket_list);
        tileAdapter = new ItemRowAdapter(new DiscoverPresenterSelector());
        PresenterAdapter listAdapter = new PresenterAdapter(tileAdapter);
        modManager = ContentService.getInstance(this);
        
        gridView.setNumRows(2);
        gridView.setAdapter(listAdapter);
        GridUtils.setupFocusHighlight(listAdapter, 2, false);
        
        // The filter holds the same adapter as the grid, so each search sees its current contents.
        searchFilter = new AppSearchFilter(tileAdapter);
        hasSearch = false;
        
        // Read before the tiles are shown, so showApps can select the saved tile again.
        if (savedInstanceState != null) {
            lastUuid = savedInstanceState.getString("lastUuid", null);
        }

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("title")) {
                setActivityTitle(intent.getStringExtra("title"));
            }
            if (intent.hasExtra("tiles")) {
                showApps(this, intent.getParcelableArrayListExtra("tiles"));
            }
            if (intent.hasExtra("mod_package")) {
                String modPackage = intent.getStringExtra("mod_package");
                SearchListener callback = new ModsCallback(this, modPackage);
                // Mods are requested sorted by SortOrder.CreatedAt; ModsCallback moves the results
                // onto the UI thread.
                modManager.search(modPackage, SortOrder.CreatedAt.toString(), 0, 100, callback);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        clearCurrentActivity();
    }
    
    /**
     * Resets the legend to A and B and adds a search label on Y while hasSearch is set; called on
     * resume and after each list rebuild.
     */
    private void clearCurrentActivity() {
        ControllerButtonLegend cbl = getControllerLegend();
        cbl.setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);
        
        if (hasSearch) {
            cbl.showButton(KeyEvent.KEYCODE_BUTTON_Y);
            cbl.setButtonLabel(KeyEvent.KEYCODE_BUTTON_Y, R.string.search_allcaps, new Object[0]);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no selection nothing is written, so a restore reads null; a selected tile of
        // another type stores an explicit null.
        if (gridView.getSelectedPosition() >= 0) {
            TileInfo selectedTile = (TileInfo) tileAdapter.get(gridView.getSelectedPosition());
            if (selectedTile instanceof AppTileInfo) {
                outState.putString("lastUuid", ((AppTileInfo)selectedTile).getDescription().getUuid());
            } else if (selectedTile instanceof ModTileInfo) {
                outState.putString("lastUuid", ((ModTileInfo)selectedTile).getData().uuid);
            } else {
                outState.putString("lastUuid", null);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so for apps shown from the intent this value
        // only matters to later rebuilds, such as mod results that arrive afterwards.
        lastUuid = savedInstanceState.getString("lastUuid", null);
    }
    
    /*
     * key events
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Y is consumed on key down while search is available, so the search opens only once, on
        // key up.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_Y && hasSearch) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Y is consumed on key up even without search, so here it never reaches the base class.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
            if (hasSearch) {
                showSearchDialog(searchFilter);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Replaces all tiles with app tiles built by TileFactory and enables search when at least one
     * was added. Example: a lastUuid that matches the third app gives position 2, and no match
     * gives 0. If the UUID occurs twice, the later position wins.
     */
    public void showApps(Context context, List apps) {
        boolean foundLast = false;
        tileAdapter.clear();
        tiles.clear();
        int position = 0;
        for (Object obj : apps) {
            AppDescription desc = (AppDescription)obj;
            TileInfo tile = TileFactory.getTileInfo(desc, context);
            tiles.add(tile);
            tileAdapter.add(tile);
            if (lastUuid != null && desc.getUuid().equals(lastUuid)) {
                foundLast = true;
                position = tileAdapter.size() - 1;
            }
        }
        hasSearch = tileAdapter.size() > 0;
        ScrollAppsRunnable sAR = new ScrollAppsRunnable(this, foundLast ? position : 0);
        gridView.postOnAnimation(sAR);
        clearCurrentActivity();
    }

    /**
     * Same rebuild for mods, wrapping each in ModTileData; search is turned off, and
     * AppSearchFilter would match none of these tiles since it only takes app tiles.
     */
    public void showMods(Context context, List mods) {
        boolean foundLast = false;
        tileAdapter.clear();
        tiles.clear();
        int position = 0;
        for (Object obj : mods) {
            OuyaMod ouyaMod = (OuyaMod)obj;
            ModTileInfo mti = new ModTileInfo(context, new ModTileData(this, ouyaMod));
            tileAdapter.add(mti);
            tiles.add(mti);
            if (lastUuid != null && ouyaMod.getUuid().equals(lastUuid)) {
                foundLast = true;
                position = tileAdapter.size() - 1;
            }
        }
        hasSearch = false;
        ScrollModsRunnable sMR = new ScrollModsRunnable(this, foundLast ? position : 0);
        gridView.postOnAnimation(sMR);
        clearCurrentActivity();
    }
}
