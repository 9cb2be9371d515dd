/*
 * Delivers a stored error code and message to the callback of the adapter's request when run, so
 * the report can be deferred as a Runnable.
 */
package tv.zalvetra.console.api.content;

class ListErrorRunnable implements Runnable {
    final RequestModCallbackAdapter adapter;
    final int errorCode;
    final String errorMessage;

    ListErrorRunnable(RequestModCallbackAdapter adapter, int errorCode, String errorMessage) {
        this.adapter = adapter;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        adapter.request.callback.onError(errorCode, errorMessage);
    }
}
