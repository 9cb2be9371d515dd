/*
 * Asks the remote service to delete a mod and posts the boolean outcome to the manager's handler
 * as a ModDeleteResultRunnable.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

final class ModDeleteTask implements Runnable {
    final ModDeleteListener listener;
    final OuyaMod           mod;
    final OuyaContentManager manager;

    ModDeleteTask(OuyaContentManager manager, OuyaMod mod, ModDeleteListener listener) {
        this.manager = manager;
        this.mod = mod;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Needs manager.service to be set before this task runs.
            boolean success = manager.service.deleteMod(mod);
            manager.handler.post(new ModDeleteResultRunnable(this, success));
        } catch (RemoteException e) {
            // failed to delete mod
            Log.e(OuyaContentManager.TAG, "Unable to delete mod", e);
            // Reported with code 3 on the thread running this task.
            listener.onDeleteFailed(mod, 3, "Couldn't perform delete");
        }
    }
}
