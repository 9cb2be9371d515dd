package tv.zalvetra.console.launcher.store;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.store.adapter.ModTileData;
import tv.zalvetra.console.util.MiscUtil;

/**
 * Bound service that caches discover pages by page name (null is the root page), with their fetch
 * times and the premium purchases. All cache state is static, so every instance shares it.
 */
public class CacheTicklerService extends Service {
	private final IBinder binder = new CacheTicklerBinder(this);
    private PurchaseServiceConnection apiClient;
    
	/**
	 * Callbacks waiting for a page that has no cached copy yet, keyed by page name; the null key
	 * is the root page.
	 */
	static final HashMap<String, List<ResultCallback>> pendingPlaylistCallbacks = new HashMap<String, List<ResultCallback>>();
	/**
	 * This map's monitor also guards lastFetchTimes, so both are read and cleared under one lock.
	 */
	final static HashMap<String, JSONObject> playlistCache = new HashMap<String, JSONObject>();
	final static HashMap<String, Long> lastFetchTimes = new HashMap<String, Long>();
	static HashMap<String, AppDescription> premiumPurchases;
	/**
	 * Set by markCacheInvalid; the maps are only emptied later, on the next isFetchExpired,
	 * requestPlaylist or fetchDiscoverPage call.
	 */
	static boolean cacheInvalid = false;
	
	/**
	 * 5 * 60 * 1000 = 300,000 ms, so a page is refetched once its copy is more than five minutes
	 * old.
	 */
	private static final long CACHE_INVALIDATION_INTERVAL = 5 * 60 * 1000L;
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
    @Override
    public void onCreate() {
        super.onCreate();
    	apiClient = PurchaseServiceConnection.getInstance(this);
    }
    
    @Override
	public void onDestroy() {
		apiClient.onReady();
		
    	super.onDestroy();
	}

    @Override
	public int onStartCommand(Intent  intent, int flags, int startId) {
		// The null key is the root discover page, so each start warms that page when its copy is
		// stale. START_STICKY asks the system to recreate the service if it is killed.
		if (isFetchExpired(null)) {
			requestPlaylist(null, null);
		}
		
		return START_STICKY;
	}
	
	/**
	 * True if the page was never fetched, was reset with resetFetchTime, or was fetched more than
	 * five minutes ago. Example: fetched at 1,000,000 ms and checked at 1,300,001 ms gives a delta
	 * of 300,001, which is expired; exactly 300,000 is not.
	 */
	public boolean isFetchExpired(final String UUID) {
		// If the cache was invalidated, empty it
		clearIfInvalidated();
		
		Long lastFetchTime;
		
		synchronized(playlistCache) {
			lastFetchTime = lastFetchTimes.get(UUID);
		}
		
		// A page with no recorded time counts as never fetched.
		if (lastFetchTime == null) {
			lastFetchTime = 0L;
		}
		
		long delta = System.currentTimeMillis() - lastFetchTime;
		
		// Zero is checked on its own so a reset entry expires whatever the clock says.
		return (lastFetchTime == 0L || delta > CACHE_INVALIDATION_INTERVAL);
	}
	
	/**
	 * Builds a map of AppEntries from the "app" tiles of a single JSON parent.
	 * Tiles rejected by the content rating are skipped.
	 * @param context Unused.
	 * @param json The JSON parent to pull tile data from.
	 * @param contentRating The content rating used to filter the tiles.
	 * @return A Map of AppDescription.getPackageName() values to AppEntries, or null if the
	 * tiles could not be read.
	 */
	private static Map<String, AppEntry> buildAppTiles(final Context context,
													   final JSONObject json,
													   final ContentRating contentRating) {
		// Stays null only if "tiles" cannot be read. If a later tile is malformed, the tiles read
		// before it are still returned.
		Map<String, AppEntry> appDetails = null;
		try {
			JSONArray tiles = json.getJSONArray("tiles");
			appDetails = new HashMap<String, AppEntry>(tiles.length());
			
			for (int n = 0; n < tiles.length(); n++) {
				JSONObject tile = tiles.getJSONObject(n);
				
				if ("app".equals(tile.getString("type"))) {
					AppDescription appDesc = new AppDescription(tile);
					if (!ContentRating.isAllowedFor(contentRating, appDesc)) {
						continue;
					}
					boolean buried = BuryManager.isBuried(appDesc.getPackageName());
					
					AppEntry desc = new AppEntry(appDesc, buried);
					// Keyed by AppDescription.getPackageName(); a later tile with the same key replaces an
					// earlier one.
					appDetails.put(appDesc.getPackageName(), desc);
				}
			}
		} catch (JSONException exc) {
			Log.e("OUYAStoreCacheTickler", "Exception creating AppDescriptions: " + exc);
		}
		return appDetails;
	}
	
	/**
	 * Callback order: onStatusChanged once, then for each row onStatusFlagChanged, its tiles, and
	 * onStop, then onClear. A JSONException stops the visit partway, and onClear is not called.
	 */
	public static void visitDiscoverPage(final Context context, final JSONObject json,
			final ContentRating contentRating, final StoreEventAdapter adapter) {
		try {
			Map<String, AppEntry> appDetails = buildAppTiles(context, json, contentRating);
			// If "tiles" is missing, this throws before any adapter call, so the whole page is
			// skipped.
			JSONArray tiles = json.getJSONArray("tiles");
			
			JSONArray rows = json.getJSONArray("rows");
			String title = json.getString("title");
			
			// Pass along the page title and the total number of rows.
			adapter.onStatusChanged(title, rows.length());
			
			// Iterate through and update rows.
			for (int row = 0; row < rows.length(); ++row) {
				JSONObject rowData = rows.getJSONObject(row);
				JSONArray rowTiles = rowData.getJSONArray("tiles");
				boolean rowRanked = rowData.optBoolean("ranked", false);
				boolean rowPriced = rowData.optBoolean("showPrice", false);
				
				// Pass along the row's title.
				adapter.onStatusFlagChanged(rowData.getString("title"), rowPriced, row);
				
				for (int tile = 0; tile < rowTiles.length(); ++tile) {
					// Row entries are indexes into the page-level "tiles" array, not tile objects.
					int tileIndex = rowTiles.getInt(tile);
					JSONObject tileData = tiles.getJSONObject(tileIndex);
					String tileType = tileData.getString("type");
					
					// Pass the tile to the correct updater
					if ("app".equals(tileType)) {
						String packageName = tileData.getString("package");
						
						// The lookup relies on the tile's "package" matching the
						// AppDescription.getPackageName() key built in buildAppTiles. Tiles dropped by the
						// content rating are missing here.
						AppEntry entry = appDetails.get(packageName);
						if (entry == null) {
							// filtered
							continue;
						}
						
						// Bury state is read again here rather than taken from the flag stored in
						// the entry.
						boolean rated = BuryManager.isBuried(packageName);
						
						// Only pass a rank if the row is ranked.
						Integer rank = null;
						if (rowRanked) {
							// Rank is the 1-based position in the row. Filtered tiles still use up
							// a position, so a visible tile after one skipped tile at index 0
							// still gets rank 2.
							rank = tile + 1;
						}
						
						adapter.onAppUpdated(entry.description, rated, rank);					
					} else if ("discover".equals(tileType)) {
						adapter.onUriHandled(Uri.parse(tileData.getString("url")),
								tileData.getString("title"),
								tileData.getString("image"));
					} else if ("recent".equals(tileType)) {
						adapter.onStart();
					} else if ("details_page".equals(tileType)) {
						// Use the full description of the tile.
						adapter.onAppUpdated(new AppDescription(tileData), false, null);
					} else if ("communityContent".equals(tileType) && contentRating == null) {
						// Mod tiles are only passed along when no content rating is given.
						ModTileData mod = JSON.parseObject(tileData.toString(), 
								ModTileData.class);
						adapter.onModTileChanged(mod, BuryManager.isBuried(mod.uuid));
					}
				}
				
				adapter.onStop();
			}
			
			adapter.onClear();
		} catch (JSONException exc) {
			Log.e("OUYAStoreCacheTickler", "Exception visiting discover page", exc);
		}
	}
	
	/**
	 * Resets the flag first, then clears both maps under one lock. Pending callbacks and premium
	 * purchases are left as they are.
	 */
	private void clearIfInvalidated() {
		if (cacheInvalid) {
			cacheInvalid = false;
			
			synchronized (playlistCache) {
				playlistCache.clear();
				lastFetchTimes.clear();
			}
		}
	}
	
	/**
	 * Zero makes the next isFetchExpired true for this page while keeping the cached copy.
	 */
	public static void resetFetchTime(final String UUID) {
		synchronized (playlistCache) {
			lastFetchTimes.put(UUID, 0L);
		}
	}
	
	public static boolean hasPremiumPurchase(final String UUID) {
		// False while no purchases map is held, e.g. after clearPremiumPurchases.
		return premiumPurchases != null && premiumPurchases.containsKey(UUID);
	}
	
	/**
	 * Returns a new list, or null (not an empty list) when no map is held.
	 */
	public static List<AppDescription> getPremiumPurchases() {
		if (premiumPurchases != null) {
			return new ArrayList<AppDescription>(premiumPurchases.values());
		}
		return null;
	}
	
	/**
	 * A null map makes the next fetchPremiumPurchases request data whatever the fetch time is.
	 */
	public void clearPremiumPurchases() {
		premiumPurchases = null;
		
		BuyNowHelper.clearCache();
	}
	
	/**
	 * Fetches the premium purchases, if needed, with no follow-up Runnable.
	 */
	public void refreshPremiumPurchases() {
		fetchPremiumPurchases(null);
	}
	
	/**
	 * If no purchases are cached or the fetch time has expired, fetches the purchase
	 * metadata and passes the given Runnable to the request's callback. Otherwise does nothing.
	 * If your Runnable requires the purchase metadata, this method should be called instead
	 * of refreshPremiumPurchases.
	 * @param callbackOnSuccess An optional Runnable for post-fetching tasks.
	 */
	public void fetchPremiumPurchases(final Runnable callbackOnSuccess) {
		// Purchases share the null-key fetch time with the root discover page.
		if (premiumPurchases == null || isFetchExpired(null)) {			
			try {
				JSONObject json = new JSONObject();
				json.put("path", "/api/v1/premium_purchases");
				apiClient.requestPurchases(json, new StoreCacheCallback(this, callbackOnSuccess));
			} catch (JSONException exc) {
				Log.e("OUYAStoreCacheTickler", "Unable to create premium purchase request", exc);
			}
		}
	}
	
	/**
	 * Retrieves the specified playlist for asychronous callback.
	 * @param discoverPage The playlist to retrieve. The values for the playlist will match
	 * the path passed to a server discover API call. For example, passing the arg "washington"
	 * will request the /api/v1/discover/washington page. A null value requests
	 * /api/v1/discover.
	 * @param loader An optional ResultCallback for completion.
	 */
	public void requestPlaylist(final String discoverPage, final ResultCallback loader) {
		clearIfInvalidated();
		
		JSONObject result;
		
		synchronized(playlistCache) {
			result = playlistCache.get(discoverPage);
		}
		
		// A cached copy is returned at once, even if stale. The refresh below does not call this
		// loader again.
		if (result != null) {
			Log.d("OUYAStoreCacheTickler", "Returning cached playlist!");
			if (loader != null) {
				loader.onSuccess(result);
			}
			
			if (isFetchExpired(discoverPage)) {				
				Log.d("OUYAStoreCacheTickler", "Requesting new playlist to refresh cache...");
				fetchDiscoverPage(discoverPage);
			}
		} else {
			// If a fetch is pending, drop the callback in a hopper for later.
			if (!pendingPlaylistCallbacks.containsKey(discoverPage)) {
				List<ResultCallback> callbacks = new ArrayList<ResultCallback>();
				pendingPlaylistCallbacks.put(discoverPage, callbacks);
			}
			
			// Add the callback and initiate a fetch.
			List<ResultCallback> callbacks = pendingPlaylistCallbacks.get(discoverPage);
			// A null loader is still queued and counts toward the size check below.
			callbacks.add(loader);
			
			// We only want to fetch the page once!
			if (callbacks.size() == 1) {
				fetchDiscoverPage(discoverPage);
			}
		}
	}
	
	public void fetchDiscoverPage(final String discoverPage) {
		clearIfInvalidated();
		
		Log.d("OUYAStoreCacheTickler", "Requesting discover page (" + discoverPage + ") from server...");
    	
		try {
			String path;
			// "washington" becomes "/api/v1/discover/washington"; null gives "/api/v1/discover".
			if (discoverPage != null) {
				path = "/api/v1/discover/" + discoverPage;
			} else {
				path = "/api/v1/discover";
			}
			
			JSONObject json = new JSONObject();
			json.put("path", path);

			// The request start time is handed to the callback.
			long start = System.currentTimeMillis();
			
            apiClient.requestPurchases(json, new StoreDiscoverCallback(this, start, discoverPage));
		} catch (Exception exc) {
			Log.e("OUYAStoreCacheTickler", "Exception while querying discover: " + exc);
		}
	}
	
	/**
	 * Extracts ratings from a JSON page and hands them to a CacheSaveThread.
	 * @param json The JSON object to extract ratings from.
	 */
	final void sendRatingBundles(final JSONObject json) {
		List<Bundle> ratings = new ArrayList<Bundle>();
		
		Map<String, AppEntry> appDetails = buildAppTiles(this, json, null);
		if (appDetails == null) {
			appDetails = new HashMap<String, AppEntry>();
		}
		for (String uuid : appDetails.keySet()) {
			AppEntry entry = appDetails.get(uuid);
			
			Bundle bundle = new Bundle();
			bundle.putString("uuid", entry.description.getPackageName());
			bundle.putDouble("rating", entry.description.getRatingAverage());
			bundle.putInt("ratingCount", entry.description.getRatingCount());
			
			ratings.add(bundle);
		}
		
		CacheSaveThread saver = new CacheSaveThread(this, ratings);
		saver.start();
	}

	public static void clearCacheWithToast(final Context context) {
		// The toast is shown before the caches are cleared.
		Toast.makeText(context, "Cache cleared.", Toast.LENGTH_SHORT).show();
		clearCaches(context);
	}
	
	public static void clearCaches(final Context context) {
		// Only sets the flag; the playlist maps are emptied on next use, and premium purchases are
		// not touched.
		markCacheInvalid();
		
		BuyNowHelper.clearCache();
		MiscUtil.clearCacheDir(context);
	}
	
	public static void markCacheInvalid() {
		cacheInvalid = true;
	}
}
