/*
 * Shows one store page as a vertical list of category rows of tiles. The rows come either from a
 * playlist that a bound cache service fetches, or from a state bundle that an earlier pause wrote
 * to a file in the cache directory. onResume binds the services, reads and deletes that file, and
 * falls back to a store load; if the connection is not yet up, the load waits for the connection
 * listener. The playlist, age gate and per-page app lists live in static fields, so static getters
 * and later tile updates can reach them. Bury changes and external-storage broadcasts walk the
 * cached playlist again to swap changed tiles in place, and the Y button runs a search through a
 * store API request.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.analytics.Analytics;
import tv.zalvetra.common.apps.download.AppDownloadManager;
import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.ApiConfig;
import tv.zalvetra.console.api.StoreManager;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.launcher.SearchProvider;
import tv.zalvetra.console.launcher.SearchResultListener;
import tv.zalvetra.console.launcher.AppSearchResult;
import tv.zalvetra.console.launcher.AccountHelper;
import tv.zalvetra.console.launcher.ConnectionListener;
import tv.zalvetra.console.launcher.ServiceType;
import tv.zalvetra.console.launcher.ActivityTraceHelper;
import tv.zalvetra.console.launcher.BundleFileStore;
import tv.zalvetra.console.launcher.store.CacheTicklerService;
import tv.zalvetra.console.launcher.store.BuryChangeListener;
import tv.zalvetra.console.launcher.store.AgeGate;
import tv.zalvetra.console.launcher.store.BuryManager;
import tv.zalvetra.console.launcher.store.CacheTicklerCallback;
import tv.zalvetra.console.util.DisplayUtils;
import tv.zalvetra.console.util.FeatureFlags;

public class DiscoverActivity extends OuyaActivity implements SearchProvider {
    private static final String LOG_TAG = "DiscoverActivity";

    /**
     * Stays null until parseStoreResult or loadFromSavedState builds it, so onPause, the tile
     * update and the state bundle all check for null before using it.
     */
    CategoryAdapter mAdapter;

    private AppDownloadManager mDownloadManager;
    private StoreManager mStoreManager;
    CategoryListView mListView;
    ProgressBar mSpinner;
    String mTitle;
    /**
     * Set from the last path segment of the launch URI. It stays null when there is no data URI or
     * when that segment is "discover". It keys appsList, names the state file and is passed to the
     * service load.
     */
    private String mPage;

    // View adjustments
    View mHeaderGradient;
    /**
     * Read once in onCreate from the easter-egg settings; when true, all four legend buttons get
     * the alternate strings.
     */
    boolean crazyButtonLegend;

    AccountHelper serviceBinderHelper;
    /**
     * Set by loadFromStore when the service is not connected yet, so onFullyConnected starts the
     * load once. It is cleared before loading, so a later reconnect does not fetch again.
     */
    boolean storeLoadRequested = false;

    private ConnectionListener serviceBinderListener = new ConnectionListener() {
        @Override
        public void onFullyConnected() {
            // Reconnects caused by the unbind in onPause and the bind in onResume start a load
            // only when one is still pending.
            if (storeLoadRequested) {
                storeLoadRequested = false;
                getStoreFromService();
            }
        }
    };

    /**
     * Starts as the framework bundle from onCreate. onPause replaces it with a fresh bundle filled
     * by onSaveInstanceState, so the next onResume finds the state file path even when the
     * activity was not recreated.
     */
    private Bundle mSavedInstanceState;

    // Maps a page name to the apps on that page
    private static HashMap<String, ArrayList<AppDescription>> appsList = new HashMap<String, ArrayList<AppDescription>>();

    /**
     * Shared by every instance. Written by setCachedData, by the load callback and by
     * loadFromSavedState; finish sets it to null.
     */
    static JSONObject playlistResponse;
    static AgeGate ageGate;

    /**
     * Guards only the read and delete of the state file in onResume.
     */
    private final Object mLock = new Object();

    // Keys of the saved state bundle
    private static final String KEY_PLAYLIST_RESPONSE = "playlist_response";
    private static final String KEY_APPS_LIST = "apps_list";
    private static final String PAGE_NAME = "page_name";
    private static final String PAGE_TITLE = "page_title";
    private static final String KEY_AGE_GATE = "age_gate";
    /**
     * The framework bundle carries only the path of the file that holds the full state bundle.
     */
    private static final String KEY_EXTERNAL_STATE = "external_state";
    private static final String KEY_ADAPTER_STATE = "adapter_state";
    private static final String KEY_LISTVIEW_STATE = "listview_state";

    private int mRecentInstallListlimit = 0;
    private AtomicBoolean updateRecentListRequestCount = new AtomicBoolean(false);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        mDownloadManager = (AppDownloadManager) getApplicationContext().getSystemService("ouya_app_download_manager");

        mStoreManager = StoreManager.getInstance(this);

        setContentView(R.layout.fragment_store_list);

        // The page comes from the intent only on a fresh start; after recreation mPage is restored
        // from the state bundle in onResume. A URI ending in "/discover" leaves mPage null, and
        // one ending in "/puzzle" sets it to "puzzle".
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            final Uri data = intent.getData();
            if (data != null && !"discover".equals(data.getLastPathSegment())) {
                mPage = data.getLastPathSegment();
            }
        }

        if (FeatureFlags.isFreeWithIapEnabled()) {
            setHeaderExtraText(R.string.details_free_with_iap);
        }

        // A and B keep their default legend text unless crazyButtonLegend supplies alternates.
        getButtonLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_Y,
                KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_THUMBR);

        crazyButtonLegend = getEasterEggSettings().getBoolean(getString(R.string.crazy_button_legend), false);
        if (crazyButtonLegend) {
            getButtonLegend().setButtonText(KeyEvent.KEYCODE_BUTTON_A,
                    R.string.easter_egg_discover_select);
            getButtonLegend().setButtonText(KeyEvent.KEYCODE_BUTTON_Y,
                    R.string.easter_egg_discover_search_allcaps);
            getButtonLegend().setButtonText(KeyEvent.KEYCODE_BUTTON_B,
                    R.string.easter_egg_discover_back);
            getButtonLegend().setButtonText(KeyEvent.KEYCODE_BUTTON_THUMBR,
                    R.string.easter_egg_bury_allcaps);
        } else {
            getButtonLegend().setButtonText(KeyEvent.KEYCODE_BUTTON_Y, R.string.search_allcaps);
            getButtonLegend().setButtonText(KeyEvent.KEYCODE_BUTTON_THUMBR, R.string.bury_allcaps);
        }

        // Binds both the accounts and cache services; serviceBinderListener gets onFullyConnected
        // from this helper.
        serviceBinderHelper = new AccountHelper(this, serviceBinderListener, ServiceType.ACCOUNTS, ServiceType.CACHETICKLER);

        mHeaderGradient = findViewById(R.id.header_gradient);

        mListView = (CategoryListView) findViewById(R.id.category_list);

        mRecentInstallListlimit = FeatureFlags.getRecentInstallListLimit();

        // The method is looked up by name at run time. If it is absent or the call throws, the
        // exception is only logged and the list keeps its default selection scrolling.
        if (ApiConfig.getInstance().hasSelectionScrollingSetting()) {
            try {
                // Disable item selection scrolling through reflection.
                Method setSelectionScrollingEnabledMethod = ListView.class.getMethod("setSelectionScrollingEnabled", boolean.class);
                setSelectionScrollingEnabledMethod.invoke(mListView, false);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Problem disabling selection scrolling.", e);
            }
        }

        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                // Scroll to show this item.
                final int FADE_HEIGHT = DisplayUtils.dpToPx(DiscoverActivity.this, 70.0F);
                // Places the selected row 70 dp below the top of the list, with a 400 ms scroll.
                mListView.smoothScrollToPositionFromTop(position, FADE_HEIGHT, 400);
                mListView.requestLayout();
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Records whether the gradient has been faded in, so each fade starts only on a change
            // of state and not on every scroll callback.
            private boolean visible = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                View child = view.getChildAt(0);

                mHeaderGradient.clearAnimation();
                // The gradient hides only when item 0 is first and its top sits below the list's
                // top edge, that is, when the list is at its very start. If the first child's top
                // becomes -10 px, the else branch sets alpha to 0, makes the view visible and
                // fades it to 1 over 500 ms.
                if (firstVisibleItem == 0 && child != null && child.getTop() > 0) {
                    if (visible) {
                        mHeaderGradient.animate().alpha(0.0F).setDuration(500);
                        visible = false;
                    }
                } else if (!visible && totalItemCount > 0) {
                    mHeaderGradient.setAlpha(0.0F);
                    mHeaderGradient.setVisibility(View.VISIBLE);
                    mHeaderGradient.animate().alpha(1.0F).setDuration(500);
                    visible = true;
                }
            }
        });

        // Loading spinner
        mSpinner = (ProgressBar) findViewById(R.id.loading_spinner);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with setPaused(true) in onPause; the bind below is paired with unbind there.
        BuryManager.setPaused(false);

        // Connect to the store if we are not yet connected.
        serviceBinderHelper.bind();

        // Load content from store or previously saved instance state.
        boolean loaded = false;
        Bundle instanceState = null;

        synchronized (mLock) {
            // The file is deleted in finally whether or not the read works. A bundle is therefore
            // restored at most once, and an unreadable file is not tried again.
            if (mSavedInstanceState != null && mSavedInstanceState.containsKey(KEY_EXTERNAL_STATE)) {
                String fileName = mSavedInstanceState.getString(KEY_EXTERNAL_STATE);
                File file = new File(fileName);
                if (file.exists()) {
                    try {
                        instanceState = BundleFileStore.readBundle(fileName, getClassLoader());
                    } catch (FileNotFoundException e) {
                        Log.e(LOG_TAG, "FileNotFoundException: " + e);
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "IOException: " + e);
                    } catch (RuntimeException e) {
                        // Unreadable file; it is deleted below.
                    } finally {
                        file.delete();
                    }
                }
            }
        }

        // instanceState is still null here if there was no key, no file or a read error; in each
        // of those cases the page loads from the store.
        if (instanceState != null) {
            Log.d(LOG_TAG, "Restoring from saved state");
            loaded = loadFromSavedState(instanceState);

            if (!loaded) {
                Log.e(LOG_TAG, "Error resuming from bundle!");
            }
        }

        if (!loaded) {
            Log.d(LOG_TAG, "Loading from store");
            loadFromStore();
        }

        // The listener and both receivers are removed in onPause. Registration has to stay paired,
        // because unregisterReceiver throws for a receiver that is not registered.
        BuryManager.addBuryChangeListener(buryChangeListener);

        IntentFilter externalAppsFilter = new IntentFilter(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        externalAppsFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        registerReceiver(mExternalAppsReceiver, externalAppsFilter);

        IntentFilter appLaunchFilter = new IntentFilter("tv.zalvetra.console.util.APP_LAUNCH");
        registerReceiver(mAppLaunchReceiver, appLaunchFilter);

        if (ActivityTraceHelper.isEnabled()) {
            ActivityTraceHelper.trace(this, LOG_TAG, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        BuryManager.setPaused(true);

        // The exit metric is sent only when the activity is finishing; mAppLaunchReceiver also
        // sends it when an app is launched.
        if (isFinishing()) {
            if (mAdapter != null) {
                mAdapter.sendStoreExitMetric();
            }
        }

        BuryManager.removeBuryChangeListener(buryChangeListener);

        // onPause calls onSaveInstanceState itself, so the state file exists even when the
        // framework saves nothing. The bundle it fills becomes what the next onResume reads. A
        // page that never loaded has no adapter, writes no file and reloads from the store.
        if (mAdapter != null) {
            // Save the instance state right away.
            mSavedInstanceState = new Bundle();
            onSaveInstanceState(mSavedInstanceState);
        }

        serviceBinderHelper.unbind();

        unregisterReceiver(mExternalAppsReceiver);
        unregisterReceiver(mAppLaunchReceiver);
    }

    /**
     * Starts a load now if connected, or otherwise leaves it for serviceBinderListener.
     */
    private void loadFromStore() {
        storeLoadRequested = false;

        if (serviceBinderHelper.isConnected()) {
            // We are already bound and connected to the service, can begin load.
            getStoreFromService();
        } else {
            // We are not yet bound and connected to the service, wait for that before load
            // of the store.  The callback will take care of it.
            storeLoadRequested = true;
        }
    }

    /**
     * Row index 0 scales its tiles by 1.48; every other index, such as 1, gets 1.0.
     */
    public static float getTileScaleMultiplierForRow(Context context, int rowIndex) {
        if (rowIndex == 0) {
            return 1.48F;
        }

        return 1.0F;
    }

    /**
     * Returns elapsed seconds; a start 1500 ms ago gives 1.5.
     */
    private float timeSince(long start) {
        return (System.currentTimeMillis() - start) / 1000.0F;
    }

    /**
     * Requires a connected cache service and throws otherwise. loadFromStore and onFullyConnected
     * call it only once the connection is up.
     */
    final void getStoreFromService() {
        CacheTicklerService service = serviceBinderHelper.getCacheTicklerService();
        if (service == null) {
            throw new RuntimeException("Not bound to service!");
        }

        service.prepareLoad(mPage);

        // Timing starts before the request, so the store_load event counts fetch plus parse.
        final long loadStartTime = System.currentTimeMillis();
        service.loadPage(mPage, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                onSuccess((JSONObject) result);
            }

            public void onSuccess(JSONObject playlists) {
                // The result is dropped when the helper reports no connection; the spinner then
                // stays visible and nothing is parsed.
                if (serviceBinderHelper.isConnected()) {
                    mSpinner.setVisibility(View.GONE);
                    parseStoreResult(loadStartTime, playlists);
                    playlistResponse = playlists;
                }
            }

            @Override
            public void onFailure(int code, String responseBody, Bundle info) {
                // The failure shows the response body as a toast and finishes, which also clears
                // the static cached data for the page.
                Toast.makeText(DiscoverActivity.this, responseBody, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Caches the result, then walks the playlist through callbacks and builds one StoreCategory
     * per row, dropping empty rows. It then installs a new adapter and selects the top. A
     * RemoteException is only logged, and the adapter and list stay as they were.
     */
    final void parseStoreResult(final long fetchStartTime, JSONObject result) {
        Log.v(LOG_TAG, "starting to parse...");
        final long startTime = System.currentTimeMillis();
        try {
            CacheTicklerService service = serviceBinderHelper.getCacheTicklerService();
            // This local shadows the static field; setCachedData below copies it there.
            AgeGate ageGate = AgeGate.parse(serviceBinderHelper.getAccountsService().getAccountValue(""));
            ArrayList<AppDescription> appDescriptions = service.getAppDescriptions(result, ageGate);
            setCachedData(mPage, result, ageGate, appDescriptions);
            Log.v(LOG_TAG, "got appDescriptions..." + timeSince(startTime));
            final ArrayList<StoreCategory> categories = new ArrayList<StoreCategory>(20);
            CacheTicklerService.parsePlaylist(this, result, ageGate, new CacheTicklerCallback() {
                String playlistName;
                StoreCategory row;
                ArrayList<TileInfo> categoryInfos;
                boolean shouldShowPrice = false;

                @Override
                public void onPageBegin(String menuItemName) {
                    mTitle = menuItemName;
                    setHeaderTitle(menuItemName);
                }

                @Override
                public void onRowBegin(String title, boolean doShowPriceTile) {
                    shouldShowPrice = doShowPriceTile;
                    row = new StoreCategory();
                    row.setTitle(title);
                    row.setGrayOutInstalledApps(true);
                    // categories.size() is the index this row will get if it is kept, because only
                    // non-empty rows are added. If the first playlist row is empty, the next row
                    // gets index 0 and the 1.48 scale.
                    float scaleMultiplier = getTileScaleMultiplierForRow(DiscoverActivity.this, categories.size());
                    row.setScaleMultiplier(scaleMultiplier);
                    categoryInfos = new ArrayList<TileInfo>(20);
                }

                @Override
                public void onGame(AppDescription app, boolean isBuried, Integer rank) {
                    AppTileInfo appInfo = new AppTileInfo(app, mListView.getContext());
                    appInfo.setIsBuried(isBuried);
                    appInfo.setRank(rank);
                    appInfo.setShowPrice(shouldShowPrice);
                    categoryInfos.add(appInfo);
                }

                @Override
                public void onPageLink(Uri uri, String type, String title) {
                    playlistName = type;
                    final StoreTagTileInfo tagInfo = new StoreTagTileInfo(
                            DiscoverActivity.this, uri, playlistName, title);
                    categoryInfos.add(tagInfo);
                }

                @Override
                public void onRowEnd() {
                    // Rows with no tiles never reach the adapter. updateTileOrderFromStoreResult
                    // depends on this when it skips playlist rows whose titles do not match.
                    if (!categoryInfos.isEmpty()) {
                        row.setInfos(categoryInfos);
                        categories.add(row);
                    }
                }
            });

            final long parseEndTime = System.currentTimeMillis();
            final float parseElapsed = (parseEndTime - startTime) / 1000.0f;
            mAdapter = new CategoryAdapter(DiscoverActivity.this, categories);
            mListView.setAdapter(mAdapter);
            mListView.setSelectionFromTop(0, 0);

            final long endTime = System.currentTimeMillis();
            final float elapsed = (endTime - fetchStartTime) / 1000.0f;
            Analytics.logEvent(DiscoverActivity.this, "store_load",
                           "elapsed_time", String.valueOf(elapsed));

            Log.v(LOG_TAG, "Load times:"
                    + " parse: " + parseElapsed
                    + " load: " + elapsed);
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "RemoteException: " + e);
        }
    }

    /**
     * Returns false when adapter state, list state, the apps list or the playlist is missing;
     * onResume then loads from the store. The service's cached playlist is preferred over the copy
     * in the bundle.
     */
    private boolean loadFromSavedState(Bundle instanceState) {
        mSpinner.setVisibility(View.GONE);
        Bundle adapterState = instanceState.getBundle(KEY_ADAPTER_STATE);
        Parcelable listViewState = instanceState.getParcelable(KEY_LISTVIEW_STATE);

        if (adapterState == null || listViewState == null) {
            return false;
        }

        mPage = instanceState.getString(PAGE_NAME);
        // A missing list is stored as null under the page key; getApps then returns null, and the
        // check below returns false.
        appsList.put(mPage, instanceState.<AppDescription>getParcelableArrayList(KEY_APPS_LIST));
        mTitle = instanceState.getString(PAGE_TITLE);
        setHeaderTitle(mTitle);

        try {
            playlistResponse = CacheTicklerService.getCachedPlaylist(mPage);
            if (playlistResponse == null) {
                try {
                    // When the bundle has no playlist string, the NullPointerException path leaves
                    // playlistResponse null, and the method returns false below.
                    playlistResponse = new JSONObject(instanceState.getString(KEY_PLAYLIST_RESPONSE));
                } catch (NullPointerException e) {
                    playlistResponse = null;
                }
            }
            // A static age gate that is already set wins over the one saved in the bundle.
            DiscoverActivity.ageGate = (ageGate != null) ? ageGate : AgeGate.parse(instanceState.getString(KEY_AGE_GATE));
        } catch (JSONException e) {
            return false;
        }

        if (getApps(mPage) == null || playlistResponse == null) {
            return false;
        }

        // Set before the adapter reads its bundle; createInstanceStateBundle sets it back to null.
        TileInfo.setAppDescriptionsInBundle(getApps(mPage));
        mAdapter = new CategoryAdapter(this);
        mAdapter.loadFromBundle(adapterState, this);
        // Restored tiles are then brought in line with the current playlist and bury state.
        updateTileOrderFromStoreResult();
        mListView.setAdapter(mAdapter);
        mListView.onRestoreInstanceState(listViewState);
        mListView.requestFocus();
        return true;
    }

    /**
     * Walks the cached playlist and matches its rows to adapter categories by position and title.
     * Each game position is compared with the existing tile by UUID and bury flag, and mismatches
     * are collected per row and applied at row end. It throws if the playlist has more matched
     * rows than the adapter, more games than a row has tiles, or a game in a skipped row.
     */
    final void updateTileOrderFromStoreResult() {
        // Nothing to line up until a store load or restore has built the adapter.
        if (mAdapter == null || playlistResponse == null) {
            return;
        }
        // Replaces the tiles whose game or bury state changed in every category.
        final CacheTicklerCallback cb = new CacheTicklerCallback() {
            // Maps tile positions in the current row to their replacement tiles; it is cleared at
            // each row start.
            Map<Integer, TileInfo> indicesToChange = new HashMap<Integer, TileInfo>();
            boolean skipCategory;
            StoreCategory currentCategory;
            int numCategories;
            int numGames;
            boolean shouldShowPrice = false;

            @Override
            public void onRowBegin(String categoryName, boolean doShowPriceTile) {
                shouldShowPrice = doShowPriceTile;
                // numCategories counts the adapter categories matched so far. Once every category
                // has matched, any further playlist rows are skipped.
                if (numCategories > mAdapter.getCount()) {
                    throw new RuntimeException("Unexpected number of categories");
                }

                if (numCategories == mAdapter.getCount()) {
                    currentCategory = null;
                    skipCategory = true;
                } else {
                    currentCategory = (StoreCategory) mAdapter.getItem(numCategories);
                    // A title mismatch means this row was empty when the adapter was built, so
                    // numCategories is not advanced. With adapter rows [A, C] and playlist rows A,
                    // B, C: A matches (1), B is compared with C and skipped, and C matches (2).
                    if (!currentCategory.getTitle().equals(categoryName)) {
                        // Empty categories are not in the adapter.
                        skipCategory = true;
                    } else {
                        skipCategory = false;
                        numCategories++;
                    }
                }

                indicesToChange.clear();
                numGames = 0; // reset
            }

            @Override
            public void onGame(AppDescription app, boolean isBuried, Integer rank) {
                if (skipCategory) {
                    // A skipped row must still have no games; if it has gained some, the walk
                    // throws here.
                    throw new RuntimeException("Unexpected game while skipping previously empty category");
                }

                if (numGames >= currentCategory.getInfos().size()) {
                    throw new RuntimeException("Unexpected number of games");
                }

                TileInfo tile = (TileInfo) currentCategory.getInfos().get(numGames);
                // Tiles that are not app tiles are left alone, though numGames still advances past
                // them.
                if (tile instanceof AppTileInfo) {
                    AppTileInfo appTile = (AppTileInfo) tile;
                    // A tile is replaced when another app now holds this position or its bury flag
                    // changed. The app's existing tile elsewhere in the row is reused if there is
                    // one; otherwise a new tile is made.
                    if (!appTile.getDescription().getUuid().equals(app.getUuid()) ||
                            appTile.isBuried() != isBuried) {
                        AppTileInfo newTile = null;
                        for (int i = 0; i < currentCategory.getInfos().size(); i++) {
                            TileInfo candidateTile = (TileInfo) currentCategory.getInfos().get(i);
                            if (candidateTile instanceof AppTileInfo) {
                                AppTileInfo appTileCandidate = (AppTileInfo) candidateTile;
                                if (appTileCandidate.getDescription().getUuid().equals(app.getUuid())) {
                                    newTile = appTileCandidate;
                                    break;
                                }
                            }
                        }

                        if (newTile == null) {
                            newTile = new AppTileInfo(app, DiscoverActivity.this);
                        }

                        newTile.setIsBuried(isBuried);
                        newTile.setRank(rank);
                        newTile.setShowPrice(shouldShowPrice);
                        indicesToChange.put(numGames, newTile);
                    }
                }

                numGames++;
            }

            @Override
            public void onPageLink(Uri uri, String type, String title) {
                // Link tiles hold a position in the row too.
                numGames++;
            }

            @Override
            public void onRowEnd() {
                // Replacements are applied only here, so the search loop above still sees the
                // row's old order for later games.
                if (!indicesToChange.isEmpty()) {
                    // Something changed, let's reflect that in the adapter.
                    List<TileInfo> tileInfo = currentCategory.getInfos();
                    for (Map.Entry<Integer, TileInfo> entry : indicesToChange.entrySet()) {
                        tileInfo.set(entry.getKey(), entry.getValue());
                    }
                    mAdapter.refreshGridViewForCategory(currentCategory);
                }
            }
        };

        // Uses the static age gate that the last load or restore set.
        CacheTicklerService.parsePlaylist(this, playlistResponse, getAgeGate(), cb);
    }

    /**
     * The state goes to a file. The path is put in outState only if the write succeeds; on failure
     * the key is absent and the next resume loads from the store.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle tostore = createInstanceStateBundle();

        try {
            BundleFileStore.writeBundle(tostore, getSavedStatePath());
            outState.putString(KEY_EXTERNAL_STATE, getSavedStatePath());
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "FileNotFoundException: " + e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "IOException: " + e);
        }
    }

    private String getSavedStateDir() {
        return getCacheDir().getAbsolutePath();
    }

    /**
     * One file per page in the cache directory; a null mPage gives a name ending in "null".
     */
    private String getSavedStatePath() {
        String ret = getSavedStateDir() + "/OuyaDiscoverCache_" + mPage;
        return ret;
    }

    private Bundle createInstanceStateBundle() {
        Bundle retval = new Bundle();

        // Both states are saved only when an adapter exists, and loadFromSavedState returns false
        // if either is missing.
        if (mAdapter != null) {
            retval.putBundle(KEY_ADAPTER_STATE, mAdapter.getStateBundle(retval.getClassLoader()));
        }

        if (mListView != null && mAdapter != null) {
            retval.putParcelable(KEY_LISTVIEW_STATE, mListView.onSaveInstanceState());
        }

        TileInfo.setAppDescriptionsInBundle(null);
        retval.putParcelableArrayList(KEY_APPS_LIST, appsList.get(mPage));
        if (playlistResponse != null) {
            // The playlist JSON is saved only when the service has no cached copy, because the
            // restore asks the service first.
            if (CacheTicklerService.getCachedPlaylist(mPage) == null) {
                retval.putString(KEY_PLAYLIST_RESPONSE, playlistResponse.toString());
            }
        }
        if (ageGate != null) {
            retval.putString(KEY_AGE_GATE, ageGate.serialize());
        }
        retval.putString(PAGE_NAME, mPage);
        retval.putString(PAGE_TITLE, mTitle);

        return retval;
    }

    /**
     * Overwrites static fields that every instance shares; only the apps list is kept per page.
     */
    public static void setCachedData(String page, JSONObject playlist, AgeGate ageGate, ArrayList<AppDescription> appsList) {
        DiscoverActivity.playlistResponse = playlist;
        DiscoverActivity.ageGate = ageGate;
        DiscoverActivity.appsList.put(page, appsList);
    }

    /**
     * Throws when no playlist is cached, including after finish has cleared it.
     */
    public static JSONObject getPlaylistResponse() {
        if (playlistResponse == null) {
            throw new RuntimeException("playlist isn't cached");
        } else {
            return playlistResponse;
        }
    }

    public static AgeGate getAgeGate() {
        return ageGate;
    }

    /**
     * Throws for an unknown page, but returns null for a page mapped to null, as finish leaves it.
     */
    public static List<AppDescription> getApps(String page) {
        if (!appsList.containsKey(page)) {
            throw new RuntimeException("apps list isn't cached");
        } else {
            return appsList.get(page);
        }
    }

    @Override
    protected void onDestroy() {
        mStoreManager.shutdown();
        super.onDestroy();
    }

    /**
     * Static, so the tracing toggle carries over between instances.
     */
    static boolean isTracing = false;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BUTTON_Y:
            // If the search dialog is not shown, the key falls through to super.
            if (showSearchDialog(this)) {
                return true;
            }
            break;
        // Tracing and cache refresh are gated by separate flags; both run on this key, and the key
        // still goes to super.
        case KeyEvent.KEYCODE_BUTTON_THUMBL: // for testing
            if (FeatureFlags.isMethodTracingEnabled()) {
                if (!isTracing) {
                    isTracing = true;
                    Toast.makeText(this, "Tracing started.", Toast.LENGTH_SHORT).show();
                    android.os.Debug.startMethodTracing("discover");
                } else {
                    isTracing = false;
                    android.os.Debug.stopMethodTracing();
                    Toast.makeText(this, "Tracing finished.", Toast.LENGTH_SHORT).show();
                }
            }
            if (FeatureFlags.isCacheRefreshKeyEnabled()) {
                CacheTicklerService.refreshCache(this);
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // After this, getApps(mPage) returns null instead of throwing, and the playlist and age
        // gate are null for every instance.
        setCachedData(mPage, null, null, null);
    }

    /**
     * Sends a search request, drops results whose rating the current age gate does not allow, and
     * passes the rest to the listener. The last argument is true when the server's count exceeds
     * what was kept: a count of 12 with 10 results, 2 of them filtered, leaves 8 and gives true.
     */
    @Override
    public void getAppsForSearch(final String query, final SearchResultListener listener) {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("path", "/api/v1/search");
            parameters.put("q", query);
            mStoreManager.request(parameters, new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    onSuccess((String) result);
                }

                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray resultList = json.getJSONArray("results");
                        ArrayList<AppSearchResult> apps = new ArrayList<AppSearchResult>(resultList.length());

                        int count = json.getInt("count");
                        for (int i = 0; i < resultList.length(); i++) {
                            JSONObject item = resultList.getJSONObject(i);
                            String contentRating;
                            // Items without a contentRating key are always kept.
                            if (item.has("contentRating")) {
                                contentRating = item.getString("contentRating");
                                // Apps that return a null contentRating are to be
                                // considered as irrespective of what ageGate's age is.
                                if (contentRating != null && !AgeGate.isAllowed(ageGate, contentRating)) {
                                    continue;
                                }
                            }
                            AppSearchResult app = new AppSearchResult();
                            app.title = item.getString("title");
                            app.intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getString("url")));
                            apps.add(app);
                        }
                        listener.onSearchResults(apps, query, count > apps.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The listener gets a null list on a parse error, as it does on a request
                        // failure below.
                        listener.onSearchResults(null, query, false);
                    }
                }

                @Override
                public void onFailure(int status, String result, Bundle info) {
                    listener.onSearchResults(null, query, false);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any bury change runs the tile update against the cached playlist.
     */
    final BuryChangeListener buryChangeListener = new BuryChangeListener() {
        @Override
        public void onBuryStateChange(String uuid) {
            updateTileOrderFromStoreResult();
        }
    };

    /**
     * External storage becoming available or unavailable runs the same tile update.
     */
    private final BroadcastReceiver mExternalAppsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTileOrderFromStoreResult();
        }
    };

    private final BroadcastReceiver mAppLaunchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An app was launched; send the store exit metric now.
            if (mAdapter != null) {
                mAdapter.sendStoreExitMetric();
            }
        }
    };
}
