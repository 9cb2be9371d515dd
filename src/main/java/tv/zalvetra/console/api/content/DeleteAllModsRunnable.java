/*
 * Asks the remote service to remove the mod whose key is modId, and only logs a RemoteException.
 * The class holds no listener, so nobody is told whether the removal happened.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

class DeleteAllModsRunnable implements Runnable {
    final String modId;
    final ContentService service;

    DeleteAllModsRunnable(ContentService contentService, String modId) {
        this.service = contentService;
        this.modId = modId;
    }

    @Override
    public void run() {
        try {
            service.service.removeModByKey(modId);
        } catch (RemoteException e) {
            Log.e(ContentService.LOG_TAG, "Unable to delete all mods", e);
        }
    }
}
