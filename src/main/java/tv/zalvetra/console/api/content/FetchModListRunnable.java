/*
 * Fetches one mod by key and type in a single synchronous call. It wraps the answer in a
 * one-element list, which ModListResultRunnable delivers to the listener on the service handler.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

class FetchModListRunnable implements Runnable {
    final String modId;
    final String modType;
    final ContentService service;
    final SearchListener callback;

    FetchModListRunnable(ContentService service, String modId, String modType, SearchListener callback) {
        this.service = service;
        this.modId = modId;
        this.modType = modType;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            OuyaMod mod = service.service.getModByKeyVersion(modId, modType, 2);
            final ArrayList mods = new ArrayList();
            // The list holds exactly the one returned value, so the listener always receives a
            // count of 1.
            mods.add(mod);
            service.handler.post(new ModListResultRunnable(this, mods));
        } catch (RemoteException e) {
            // On a RemoteException only a log entry is written, and no error reaches the listener.
            Log.e(ContentService.LOG_TAG, "Unable to get mod", e);
        }
    }
}
