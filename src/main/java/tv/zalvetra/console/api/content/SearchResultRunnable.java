/*
 * Delivers one search answer to the SearchRunnable's listener: the results list, plus the page
 * count from onSearchResults as the second argument of onResults.
 */
package tv.zalvetra.console.api.content;

import java.util.List;

class SearchResultRunnable implements Runnable {
    final SearchCallbackAdapter adapter;
    final List results;
    final int pages;

    SearchResultRunnable(SearchCallbackAdapter adapter, List results, int pages) {
        this.adapter = adapter;
        this.results = results;
        this.pages = pages;
    }

    @Override
    public void run() {
        adapter.request.callback.onResults(results, pages);
    }
}
