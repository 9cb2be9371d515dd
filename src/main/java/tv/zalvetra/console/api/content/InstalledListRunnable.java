/*
 * Queries the remote service for the category page named by filter and posts the outcome to the
 * service handler. A list goes through InstalledListResultRunnable. A RemoteException is logged
 * and then goes through InstalledListErrorRunnable, so the listener runs on the handler either
 * way.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

import java.util.List;

class InstalledListRunnable implements Runnable {
    final String filter;
    final ContentService service;
    final SearchListener callback;

    InstalledListRunnable(ContentService contentService, String filter, SearchListener callback) {
        this.service = contentService;
        this.filter = filter;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Delivery later calls size() on this value, so the service must return a non-null
            // list for the listener to be reached.
            List installed = service.service.getModsForCategoryPage(filter, 2);
            service.handler.post(new InstalledListResultRunnable(this, installed));
        } catch (RemoteException e) {
            Log.e(ContentService.LOG_TAG, "Unable to get list of installed content", e);
            service.handler.post(new InstalledListErrorRunnable(this));
        }
    }
}
