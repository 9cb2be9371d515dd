/*
 * Handles the answer to one discover page request, named by key, for the cache service. A success
 * is parsed once and handed to every callback queued for that key, passed to the service's rating
 * step, and cached with its fetch time. An error or a cancel is passed to the queued callbacks
 * instead. In every path the key's queue is emptied once its callbacks have run, but the list
 * stays in the map.
 */
package tv.zalvetra.console.launcher.store;

import android.os.Bundle;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.ResultCallback;

class StoreDiscoverCallback implements ResultCallback {
    final CacheTicklerService service;
    /**
     * Request start time in milliseconds, used only to log the response time.
     */
    final long startTime;
    final String key;
    
    StoreDiscoverCallback(CacheTicklerService service, long startTime, String key) {
        this.service = service;
        this.startTime = startTime;
        this.key = key;
    }
    
    @Override
    public void onSuccess(Object resultObj) {
        String response = (String) resultObj;
        onDiscoverSuccess(response);
    }

    public void onDiscoverSuccess(String response) {
        long endTime = System.currentTimeMillis();
        
        // Elapsed time in seconds: a start of 1000 and an end of 3500 log 2.5.
        float totalTime = (endTime - startTime) / 1000.0f;
        Log.d("OUYAStoreCacheTickler", "Discover success (" + key + ")!  Response in " + totalTime + " seconds");
        
        try {
            // If the response is not valid JSON, nothing below runs: queued callbacks get an
            // error instead (which empties the queue so the page can be fetched again), and the
            // cache keeps its old state.
            JSONObject responseJson = new JSONObject(response);

            // Every queued callback receives the same parsed object.
            if (CacheTicklerService.pendingPlaylistCallbacks.containsKey(key)) {
                for (ResultCallback callback : (List<ResultCallback>) CacheTicklerService.pendingPlaylistCallbacks.get(key)) {
                    if (callback != null) {
                        callback.onSuccess(responseJson);
                    }
                }
                ((List) CacheTicklerService.pendingPlaylistCallbacks.get(key)).clear();
            }
                    
            service.sendRatingBundles(responseJson);
            
            // Time and JSON are written together under the map's lock, so code locking the same
            // map sees a matching pair.
            synchronized (CacheTicklerService.playlistCache) {
                CacheTicklerService.lastFetchTimes.put(key, endTime);
                CacheTicklerService.playlistCache.put(key, responseJson);
            }
        } catch (JSONException jse) {
            Log.e("OUYAStoreCacheTickler", "Fatal error parsing store JSON", jse);
            onError(-1, jse.getMessage(), null);
        }        
    }
    
    @Override
    public void onError(int code, String msg, Bundle bundle) {
        Log.d("OUYAStoreCacheTickler", "Discover failure!");
        
        // The cached page and its fetch time are left as they were.
        if (CacheTicklerService.pendingPlaylistCallbacks.containsKey(key)) {
            for (ResultCallback callback : (List<ResultCallback>) CacheTicklerService.pendingPlaylistCallbacks.get(key)) {
                if (callback != null) {
                    callback.onError(code, msg, bundle);
                }
            }
            ((List) CacheTicklerService.pendingPlaylistCallbacks.get(key)).clear();
        }
        
        // Clear the cache if the launcher is out of date
        if (code == 2039) {
            Log.d("OUYAStoreCacheTickler", "Launcher out of date, clearing cache");
            CacheTicklerService.markCacheInvalid();
        }
    }

    @Override
    public void onComplete() {
        Log.d("OUYAStoreCacheTickler", "Discover cancel!");
        
        // A cancel reaches the queued callbacks as onComplete and also empties the queue.
        if (CacheTicklerService.pendingPlaylistCallbacks.containsKey(key)) {
            for (ResultCallback callback : (List<ResultCallback>) CacheTicklerService.pendingPlaylistCallbacks.get(key)) {
                if (callback != null) {
                    callback.onComplete();
                }
            }
            ((List) CacheTicklerService.pendingPlaylistCallbacks.get(key)).clear();
        }        
    }
}
