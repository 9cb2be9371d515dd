/*
 * Holds a result list and count and, when run, passes both unchanged to the callback of the
 * adapter's request, so delivery can be deferred.
 */
package tv.zalvetra.console.api.content;

import java.util.List;

class ListResultsRunnable implements Runnable {
    final RequestModCallbackAdapter adapter;
    final List results;
    final int count;

    ListResultsRunnable(RequestModCallbackAdapter adapter, List results, int count) {
        this.adapter = adapter;
        this.results = results;
        this.count = count;
    }

    @Override
    public void run() {
        adapter.request.callback.onResults(results, count);
    }
}
