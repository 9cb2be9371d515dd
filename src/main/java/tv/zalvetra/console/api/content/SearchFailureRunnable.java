/*
 * Tells a SearchRunnable's listener that the remote call itself failed, using error code 1 and a
 * fixed message.
 */
package tv.zalvetra.console.api.content;

class SearchFailureRunnable implements Runnable {
    final SearchRunnable request;

    SearchFailureRunnable(SearchRunnable request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.callback.onError(1, "Unable to perform search");
    }
}
