/*
 * Answers the installed-content search started by PlayTilesTask: each outcome stores whether any
 * items exist in the task's modsFound and wakes the thread waiting on the task's lock.
 */
package tv.zalvetra.console.launcher.play;

import android.util.Log;

import java.util.List;

import tv.zalvetra.console.api.content.SearchListener;

class ModCountCallback implements SearchListener {

    final PlayTilesTask task;

    ModCountCallback(PlayTilesTask playTilesTask) {
        this.task = playTilesTask;
    }

    @Override // tv.zalvetra.console.api.content.SearchListener
    public void onResults(List list, int i) {
        synchronized (this.task.lock) {
            // Only the list size decides; an empty list stores false.
            this.task.modsFound = Boolean.valueOf(list.size() > 0);
            this.task.lock.notify();
        }
    }

    @Override // tv.zalvetra.console.api.content.SearchListener
    public void onError(int i, String str) {
        Log.e(PlayJsonBuilder.TAG, "Error checking mod count: " + str);
        synchronized (this.task.lock) {
            // An error stores false rather than leaving null, so the waiting task stops waiting
            // and reports no community content.
            this.task.modsFound = false;
            this.task.lock.notify();
        }
    }
}
