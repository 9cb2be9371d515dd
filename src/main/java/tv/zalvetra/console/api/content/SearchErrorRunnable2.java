/*
 * Relays an error code and message that the remote service reported through SearchCallbackAdapter
 * to the originating SearchRunnable's listener, once the handler runs it.
 */
package tv.zalvetra.console.api.content;

class SearchErrorRunnable2 implements Runnable {
    final SearchCallbackAdapter adapter;
    final int errorCode;
    final String msg;

    SearchErrorRunnable2(SearchCallbackAdapter adapter, int errorCode, String msg) {
        this.adapter = adapter;
        this.errorCode = errorCode;
        this.msg = msg;
    }

    @Override
    public void run() {
        adapter.request.callback.onError(errorCode, msg);
    }
}
