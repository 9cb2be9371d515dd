/*
 * Asks the remote service for mods of type 2 and reports the outcome through the service handler.
 * On success it posts an AllInstalledResultRunnable carrying the list. On a RemoteException it
 * logs and posts an AllInstalledErrorRunnable. Either way the listener is reached from the
 * handler's thread, not from the thread running this task.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

import java.util.List;

class AllInstalledRunnable implements Runnable {
    final SearchListener callback;
    final ContentService service;

    AllInstalledRunnable(ContentService contentService, SearchListener callback) {
        this.service = contentService;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // The result's size is read when it is delivered, so a null list here would fail at
            // delivery rather than at this call.
            List installed = service.service.getModsByType(2);
            service.handler.post(new AllInstalledResultRunnable(this, installed));
        } catch (RemoteException e) {
            Log.e(ContentService.LOG_TAG, "Unable to get a list of all installed content", e);
            service.handler.post(new AllInstalledErrorRunnable(this));
        }
    }
}
