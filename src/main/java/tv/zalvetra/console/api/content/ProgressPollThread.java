package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Polls the service every 500 ms for each mod that has listeners. It posts progress, failure or
 * completion to the manager handler.
 */
final class ProgressPollThread extends Thread {
    final OuyaContentManager manager;

    ProgressPollThread(OuyaContentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        while (!this.isInterrupted()) {
            // A whole pass holds this lock, so code touching downloadListeners waits through that
            // pass's remote calls.
            synchronized (manager.downloadListeners) {
                Iterator mapIterator = manager.downloadListeners.entrySet().iterator();
                while (mapIterator.hasNext()) {
                    Map.Entry<OuyaMod, ArrayList<WeakReference<ModProgressListener>>> modListeners = (Map.Entry) mapIterator
                            .next();
                    OuyaMod mod = modListeners.getKey();
                    ArrayList<WeakReference<ModProgressListener>> list = modListeners.getValue();
                    // Mods whose listener list became empty are dropped before any remote call is
                    // made.
                    if (list.size() == 0) {
                        // if there are no more listeners, remove the mod and
                        // its listeners from the list
                        mapIterator.remove();
                        continue;
                    }
                    try {
                        // Status meaning, as branched on below: below 0 means failed, 0 to 100 is
                        // a percentage, and above 100 (for example 101) means complete.
                        int percentage = manager.service.getModStatus(mod);

                        Iterator iter = list.iterator();
                        while (iter.hasNext()) {
                            ModProgressListener listener = ((WeakReference<ModProgressListener>) iter
                                    .next()).get();
                            // Listeners are held weakly, so collected ones are removed here.
                            if (listener == null) {
                                // if the listener has been garbage collected,
                                // just strip it out
                                iter.remove();
                                continue;
                            } else if (percentage < 0) {
                                // otherwise, if the mod download failed,
                                // notify the listeners
                                manager.handler.post(new ProgressFailedRunnable(this, listener, mod));
                            } else if (percentage > 100) {
                                manager.handler.post(new ModRefreshTask(this, mod, listener));
                            } else {
                                // if the mod is still downloading, notify
                                // listeners on the main UI thread
                                manager.handler.post(new ProgressUpdateRunnable(this, listener,
                                        mod, percentage));
                            }
                        }
                        // Removed after the loop above, so each live listener gets exactly one
                        // ModRefreshTask.
                        if (percentage > 100) {
                            // if download is complete, remove the mod and its
                            // listeners from the list
                            mapIterator.remove();
                        }
                    } catch (RemoteException e) {
                        // The mod stays in the map and is polled again on the next pass.
                        Log.e(OuyaContentManager.TAG, "Unable to get progress", e);
                    }
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // sleep clears the flag; set it again so the loop ends (onServiceDisconnected interrupts)
                interrupt();
            }
        }
    }
}
