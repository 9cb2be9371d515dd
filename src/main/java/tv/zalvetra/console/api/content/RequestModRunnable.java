/*
 * Issues an asynchronous fetch for the mod named by query, with a null first argument and flag 2.
 * RequestModCallbackAdapter receives the answer and posts it onward to the manager's handler.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

class RequestModRunnable implements Runnable {
    final OuyaContentManager manager;
    final SearchListener callback;
    final String query;

    RequestModRunnable(OuyaContentManager manager, String query, SearchListener callback) {
        this.manager = manager;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            manager.service.fetchModWithFlags(null, query, new RequestModCallbackAdapter(this),
                    2);
        } catch (RemoteException e) {
            Log.e(OuyaContentManager.TAG, "Unable to request mod", e);
            // Unlike answers routed through the adapter, this error reaches the listener directly
            // on the thread running the task, not through the handler.
            callback.onError(3, "Couldn't make request");
        }
    }
}
