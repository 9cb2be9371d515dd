/*
 * Starts an asynchronous fetch of one mod by key and type, passing a ModCallbackAdapter for the
 * remote service to call back. The adapter then forwards results or errors to this request's
 * listener on the service handler.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

class FetchModRunnable implements Runnable {
    final String modId;
    final String modType;
    final ContentService service;
    final SearchListener callback;

    FetchModRunnable(ContentService service, String modId, String modType, SearchListener callback) {
        this.service = service;
        this.modId = modId;
        this.modType = modType;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            service.service.fetchModWithFlags(modId, modType, new ModCallbackAdapter(this), 2);
        } catch (RemoteException e) {
            // A RemoteException at this point is only logged, so the listener hears nothing about
            // a call that could not be made.
            Log.e(ContentService.LOG_TAG, "Unable to get mod", e);
        }
    }
}
