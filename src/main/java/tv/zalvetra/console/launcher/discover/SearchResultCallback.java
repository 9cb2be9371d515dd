/*
 * Parses a search response into search results and keeps only the entries whose content rating
 * passes the provider's filter. It reports them to the listener along with the query and whether
 * more matches exist.
 */
package tv.zalvetra.console.launcher.discover;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.launcher.SearchResult;
import tv.zalvetra.console.launcher.SearchResultsListener;
import tv.zalvetra.console.launcher.store.ContentRating;

class SearchResultCallback extends BaseCallback<String> {
    final SearchResultsListener callback;
    final DiscoverSearchProvider provider;
    final String query;

    SearchResultCallback(DiscoverSearchProvider provider, SearchResultsListener callback, String query) {
        this.provider = provider;
        this.callback = callback;
        this.query = query;
    }

    @Override
    public void onSuccess(String data) {
        try {
            JSONObject dataJson = new JSONObject(data);
            JSONArray resultsJson = dataJson.getJSONArray("results");
            List<SearchResult> resultsArray = new ArrayList(resultsJson.length());
            // This is the server's total match count, which can exceed the number of entries
            // returned.
            int count = dataJson.getInt("count");
            for (int i = 0; i < resultsJson.length(); i++) {
                JSONObject resultJson = resultsJson.getJSONObject(i);
                // An entry with no contentRating key passes. Otherwise its label must be allowed
                // by the current filter, or the entry is dropped.
                if (!resultJson.has("contentRating") || resultJson.getString("contentRating") == null || ContentRating.isAllowedForLabel(this.provider.contentRatingFilter, resultJson.getString("contentRating"))) {
                    SearchResult result = new SearchResult();
                    result.title = resultJson.getString("title");
                    // Each kept result opens its url with a view intent.
                    result.intent = new Intent("android.intent.action.VIEW", Uri.parse(resultJson.getString("url")));
                    resultsArray.add(result);
                }
            }
            // More is reported when count exceeds the number kept. For example, count 30 with 20
            // entries, of which 18 pass, gives true; filtered-out entries alone can make it true.
            this.callback.onResults(resultsArray, this.query, count > resultsArray.size());
        } catch (JSONException e) {
            // Any missing key or malformed JSON discards the whole page and reports null results
            // with no more.
            e.printStackTrace();
            this.callback.onResults(null, this.query, false);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData) {
        // Service errors are reported the same way as a parse failure.
        this.callback.onResults(null, this.query, false);
    }
}
