/*
 * Delivers a search result list and total count unchanged to the originating SearchTask's listener
 * when run on the handler's thread.
 */
package tv.zalvetra.console.api.content;

import java.util.List;

final class SearchResultsRunnable implements Runnable {
    final List list;
    final int count;

    final SearchCallback callback;

    SearchResultsRunnable(SearchCallback callback, List list, int count) {
        this.callback = callback;
        this.list = list;
        this.count = count;
    }

    @Override
    public void run() {
        callback.task.listener.onResults(list, count);
    }
}
