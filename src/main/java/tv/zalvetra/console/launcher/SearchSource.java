/*
 * Runs searches for a query, reports the results to a listener, and handles selected results.
 */
package tv.zalvetra.console.launcher;

import tv.zalvetra.console.launcher.store.ContentRating;

public interface SearchSource {
    void startSearch(String query, SearchResultsListener resultsListener);

    void onResultSelected(ContentRating contentRating);
}
