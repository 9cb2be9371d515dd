/*
 * Parses a user ratings response and saves each rating locally. The body is expected to be an
 * object whose ratings array holds entries with a game package name and an integer score, as in
 * {"ratings":[{"game":"pkg","score":4}]}. Each entry is written through
 * AppVersionStore.setUserRating, and request errors are only logged.
 */
package tv.zalvetra.console.launcher.store;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.launcher.apps.AppVersionStore;

final class RatingsResponseHandler extends BaseCallback {
    final Context context;
    
    RatingsResponseHandler(Context context) {
        super();
        this.context = context;
    }
    
    @Override
    public void onSuccess(Object resultObj) {
        String response = (String) resultObj;
        parseRatings(response);
    }

    public void parseRatings(String response) {
        try {
            JSONObject responseObj = new JSONObject(response);
            JSONArray ratings = responseObj.getJSONArray("ratings");
            
            // Entries are saved one by one, so a malformed entry stops the loop but keeps the
            // ratings saved before it.
            for (int i = 0; i < ratings.length(); i++) {
                JSONObject ratingObj = ratings.getJSONObject(i);
                String packageName = ratingObj.getString("game");
                int score = ratingObj.getInt("score");
                
                // A new store is created for each entry.
                AppVersionStore store = new AppVersionStore(context);
                store.setUserRating(packageName, score);
            }
        } catch (JSONException jse) {
            Log.e(UserRatingsFetcher.TAG, "Unable to parse server response", jse);
        }
    }
    
    @Override
    public void onError(int code, String msg, Bundle bundle) {
        Log.e(UserRatingsFetcher.TAG, "Unable to get user ratings from server (" + code + "): " + msg);
    }
}
