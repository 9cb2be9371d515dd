/*
 * Builds the JSON tiles that describe the Play screen and starts the chain that fills it.
 * sendFavoritesRequest broadcasts a favorites request whose final result reaches
 * FavoritesReceiver, which runs PlayTilesTask in the background. That task calls buildAppTile for
 * each game and buildTagTile for each category link, and its finished JSON goes to
 * CacheTicklerService. The shared TAG also labels log lines from other classes in the package.
 */
package tv.zalvetra.console.launcher.play;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.store.ContentRating;
import tv.zalvetra.console.launcher.store.StoreEventAdapter;

public class PlayJsonBuilder {

    static final String TAG = PlayJsonBuilder.class.getSimpleName();

    public static void sendFavoritesRequest(Context context, ContentRating contentRating, StoreEventAdapter storeEventAdapter) {
        Intent intent = new Intent("tv.zalvetra.console.action.GET_FAVORITES");
        // Making the intent explicit limits delivery to that one receiver class in the named
        // package.
        intent.setClassName("tv.zalvetra", "tv.zalvetra.console.service.user.FavoritesReceiver");
        // The new FavoritesReceiver is the final receiver of the ordered broadcast, so it runs
        // last, on the main looper, and reads whatever result extras the earlier receiver left;
        // there is no permission, the initial code is 0, and there is no initial data or extras.
        context.sendOrderedBroadcast(intent, null, new FavoritesReceiver(contentRating, storeEventAdapter), new Handler(context.getMainLooper()), 0, null, null);
    }

    static JSONObject buildAppTile(AppDescription appDescription) {
        // A null description gives a null tile, which PlayTilesTask still puts into its tile
        // array.
        if (appDescription == null) {
            return null;
        }
        JSONObject tile = new JSONObject();
        try {
            tile.put("type", "app");
            tile.put("package", appDescription.getPackageName());
            tile.put("title", appDescription.getTitle());
            tile.put("image", appDescription.getImageUrl());
            tile.put("contentRating", appDescription.getContentRating());
            tile.put("premium", appDescription.isPremium());
            tile.put("inAppPurchases", appDescription.hasInAppPurchases());
            // The tile URL points to the details screen for this package, with the package name as
            // the app parameter.
            tile.put("url", String.format("ouya://launcher/details?app=%s", appDescription.getPackageName()));
            JSONObject rating = new JSONObject();
            rating.put("average", appDescription.getRatingAverage());
            rating.put("count", appDescription.getRatingCount());
            tile.put("rating", rating);
            JSONObject productJson = new JSONObject();
            Product product = appDescription.getProduct();
            // Both product keys share one JSON object and are added only when a product exists;
            // otherwise neither key is present.
            if (product != null) {
                productJson.put("developerName", product.getDeveloperName());
                productJson.put("identifier", product.getIdentifier());
                productJson.put("name", product.getName());
                productJson.put("localPrice", product.getLocalPrice());
                productJson.put("originalPrice", product.getOriginalPrice());
                productJson.put("percentOff", product.getPercentOff());
                productJson.put("currency", product.getCurrency());
                productJson.put("description", product.getDescription());
                productJson.put("type", product.getType().toString());
                tile.put("promotedProduct", productJson);
                tile.put("primaryProduct", productJson);
            }
            JSONObject latestVersion = new JSONObject();
            if (appDescription.getLatestVersionUuid() != null) {
                latestVersion.put("uuid", appDescription.getLatestVersionUuid());
                tile.put("latestVersion", latestVersion);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unable to convert AppDescription to JSON Object", e);
        }
        return tile;
    }

    static JSONObject buildTagTile(String title, String tag) {
        JSONObject tile = new JSONObject();
        try {
            tile.put("type", "discover");
            tile.put("title", title);
            tile.put("image", "");
            // The tag becomes the last path segment, so the tag purchased ends the URL with
            // /play/purchased.
            tile.put("url", String.format("ouya://launcher/play/%s", new Object[]{tag}));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to build Tag tile info");
        }
        return tile;
    }
}
