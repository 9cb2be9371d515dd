/*
 * Receives search callbacks from the remote service for a FetchModRunnable and posts each one to
 * the service handler, results as ModResultsRunnable and errors as ModErrorRunnable. This way the
 * request's listener runs on the handler's looper rather than on the thread the service calls back
 * on.
 */
package tv.zalvetra.console.api.content;

import java.util.List;

import tv.zalvetra.console.internal.SearchListenerStub;

class ModCallbackAdapter extends SearchListenerStub {
    final FetchModRunnable request;

    ModCallbackAdapter(FetchModRunnable request) {
        this.request = request;
    }

    @Override
    public void onSearchResults(List results, int errorCode) {
        request.service.handler.post(new ModResultsRunnable(this, results, errorCode));
    }

    @Override
    public void onSearchError(int errorCode, String msg) {
        request.service.handler.post(new ModErrorRunnable(this, errorCode, msg));
    }
}
