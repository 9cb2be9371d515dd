/*
 * Carries an error code and message from the service and, on the handler's thread, passes them to
 * the listener of the search that produced them.
 */
package tv.zalvetra.console.api.content;

final class SearchErrorRunnable implements Runnable {
    final int    errorCode;
    final String errorMessage;

    final SearchCallback callback;

    SearchErrorRunnable(SearchCallback callback, int errorCode, String errorMessage) {
        this.callback = callback;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        callback.task.listener.onError(errorCode, errorMessage);
    }
}
