/*
 * Forwards the results list and the integer from ModCallbackAdapter's onSearchResults to the
 * FetchModRunnable's listener. That integer, stored as errorCode, arrives unchanged as the second
 * argument of onResults.
 */
package tv.zalvetra.console.api.content;

import java.util.List;

class ModResultsRunnable implements Runnable {
    final ModCallbackAdapter adapter;
    final List results;
    final int errorCode;

    ModResultsRunnable(ModCallbackAdapter adapter, List results, int errorCode) {
        this.adapter = adapter;
        this.results = results;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        adapter.request.callback.onResults(results, errorCode);
    }
}
