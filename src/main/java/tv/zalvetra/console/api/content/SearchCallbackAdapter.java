/*
 * Receives the remote service's search callbacks for a SearchRunnable and posts them to the
 * manager's handler. Results go as SearchResultRunnable with their page count, and errors go as
 * SearchErrorRunnable2.
 */
package tv.zalvetra.console.api.content;

import java.util.List;

import tv.zalvetra.console.internal.SearchListenerStub;

class SearchCallbackAdapter extends SearchListenerStub {
    final SearchRunnable request;

    SearchCallbackAdapter(SearchRunnable request) {
        this.request = request;
    }

    @Override
    public void onSearchResults(List results, int pages) {
        request.manager.handler.post(new SearchResultRunnable(this, results, pages));
    }

    @Override
    public void onSearchError(int code, String msg) {
        request.manager.handler.post(new SearchErrorRunnable2(this, code, msg));
    }
}
