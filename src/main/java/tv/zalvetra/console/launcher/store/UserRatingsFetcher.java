/*
 * Asks the purchase service connection for the user's ratings at the ratings API path. The
 * response goes to RatingsResponseHandler, which stores the ratings.
 */
package tv.zalvetra.console.launcher.store;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.PurchaseServiceConnection;

public class UserRatingsFetcher {
    final static String TAG = UserRatingsFetcher.class.getSimpleName();
    
    public static void fetchUserRatings(Context context) {
        PurchaseServiceConnection connection = PurchaseServiceConnection.getInstance(context);
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("path", "/api/v1/ratings");
        } catch (JSONException jse) {
            Log.e(TAG, "Unable to create request object", jse);
        }
        
        connection.requestPurchases(requestObj, new RatingsResponseHandler(context));
    }
}
