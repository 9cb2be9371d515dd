/*
 * Receives search outcomes from the remote service and posts each to the ContentService handler.
 * SearchTask's listener is therefore called on the main looper, not on the delivering thread.
 */
package tv.zalvetra.console.api.content;

import java.util.List;

import tv.zalvetra.console.internal.SearchListenerStub;

final class SearchCallback extends SearchListenerStub {
    final SearchTask task;

    SearchCallback(SearchTask task) {
        this.task = task;
    }

    @Override
    public void onSearchResults(List list, int count) {
        task.contentService.handler.post(new SearchResultsRunnable(this, list, count));
    }

    @Override
    public void onSearchError(int errorCode, String errorMessage) {
        task.contentService.handler.post(new SearchErrorRunnable(this, errorCode, errorMessage));
    }
}
