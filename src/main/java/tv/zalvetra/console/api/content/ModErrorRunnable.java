/*
 * Passes the error code and message that the remote service gave ModCallbackAdapter, unchanged, to
 * the originating FetchModRunnable's listener when the handler runs it.
 */
package tv.zalvetra.console.api.content;

class ModErrorRunnable implements Runnable {
    final ModCallbackAdapter adapter;
    final int error;
    final String msg;

    ModErrorRunnable(ModCallbackAdapter adapter, int error, String msg) {
        this.adapter = adapter;
        this.error = error;
        this.msg = msg;
    }

    @Override
    public void run() {
        adapter.request.callback.onError(error, msg);
    }
}
