/*
 * Turns the premium purchases response into the service's static premiumPurchases map, keyed by
 * package name, then runs an optional follow-up. When the config asks for it, the raw JSON is
 * first written to a file under the storage path. Request errors are only logged and leave both
 * the map and the follow-up untouched.
 */
package tv.zalvetra.console.launcher.store;

import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.FileUtils;

class StoreCacheCallback implements ResultCallback {
    final CacheTicklerService service;
    final Runnable runnable;
    
    StoreCacheCallback(CacheTicklerService service, Runnable runnable) {
        this.service = service;
        this.runnable = runnable;
    }

    @Override
    public void onSuccess(Object resultObj) {
        String response = (String) resultObj;
        handleStoreJson(response);
    }

    public void handleStoreJson(String json) {
        // The dump replaces any earlier file of the same name. A failed write is logged and
        // parsing still goes on.
        if (ConfigManager.isDumpDiscoverPages()) {
            File storeDump = new File(FileUtils.getStoragePath(), "premium_purchases");
            storeDump.delete();
            try {
                FileWriter storeWriter = new FileWriter(storeDump);
                storeWriter.write(json);
                storeWriter.flush();
                storeWriter.close();
            } catch (IOException ioe) {
                Log.e("OUYAStoreCacheTickler", "Cannot write dump of store JSON");
            }
        }
        
        // The map is replaced before parsing. A parse failure therefore leaves it empty, or
        // holding only the games read before the bad entry.
        CacheTicklerService.premiumPurchases = new HashMap<String, AppDescription>();
        try {
            JSONObject response = new JSONObject(json);
            JSONArray games = response.getJSONArray("games");
            for (int index = 0; index < games.length(); ++index) {
                JSONObject gameObject = games.getJSONObject(index);
                AppDescription description = new AppDescription(gameObject);
                // If a package name repeats, the last game for it is kept.
                String packageName = gameObject.getString("package");
                CacheTicklerService.premiumPurchases.put(packageName, description);
            }
        } catch (JSONException jse) {
            Log.e("OUYAStoreCacheTickler", "Unable to parse response", jse);
        }

        // Runs whether or not parsing succeeded.
        if (runnable != null) {
            runnable.run();
        }
    }
    
    @Override
    public void onError(int code, String msg, Bundle bundle) {
        Log.e("OUYAStoreCacheTickler", "onFailure(" + code + "): " + msg);
    }

    @Override
    public void onComplete() {
    }
}
