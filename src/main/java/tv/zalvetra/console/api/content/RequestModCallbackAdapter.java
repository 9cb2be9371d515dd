/*
 * Passes remote search callbacks for a RequestModRunnable on to the manager's handler, wrapping
 * results in ListResultsRunnable and errors in ListErrorRunnable, so handling continues on the
 * handler's looper.
 */
package tv.zalvetra.console.api.content;

import java.util.List;

import tv.zalvetra.console.internal.SearchListenerStub;

class RequestModCallbackAdapter extends SearchListenerStub {
    final RequestModRunnable request;

    RequestModCallbackAdapter(RequestModRunnable request) {
        this.request = request;
    }

    @Override
    public void onSearchResults(List results, int count) {
        request.manager.handler.post(new ListResultsRunnable(this, results, count));
    }

    @Override
    public void onSearchError(int error, String msg) {
        request.manager.handler.post(new ListErrorRunnable(this, error, msg));
    }
}
