/*
 * Runs discover searches through the purchase service connection and hands the response to
 * SearchResultCallback. That callback filters results by the content rating stored from
 * onResultSelected.
 */
package tv.zalvetra.console.launcher.discover;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.launcher.SearchResultsListener;
import tv.zalvetra.console.launcher.SearchSource;
import tv.zalvetra.console.launcher.store.ContentRating;

public class DiscoverSearchProvider implements SearchSource {
    private final PurchaseServiceConnection api;
    /**
     * Null until onResultSelected is called; SearchResultCallback passes whatever value is here to
     * ContentRating.isAllowedForLabel.
     */
    ContentRating contentRatingFilter;

    public DiscoverSearchProvider(Context context) {
        this.api = PurchaseServiceConnection.getInstance(context);
    }

    @Override
    public void onResultSelected(ContentRating filter) {
        this.contentRatingFilter = filter;
    }

    @Override
    public void startSearch(String searchQuery, SearchResultsListener callback) {
        JSONObject searchQueryData = new JSONObject();
        try {
            searchQueryData.put("path", "/api/v1/search");
            searchQueryData.put("q", searchQuery);
            // Results arrive later through the callback. If building the request throws, the
            // exception is dropped and the listener is never called.
            this.api.requestPurchases(searchQueryData, new SearchResultCallback(this, callback, searchQuery));
        } catch (JSONException e) {
        }
    }
}
