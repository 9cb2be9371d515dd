/*
 * Relays the ResultCallback events of a DownloadApkTask onto the main thread by posting a runnable
 * for each through the task's runOnMainThread.
 */
package tv.zalvetra.console.util;

import android.os.Bundle;

import tv.zalvetra.console.api.ResultCallback;

class DownloadCallback implements ResultCallback {

    final DownloadApkTask task;
    
    DownloadCallback(DownloadApkTask task) {
        this.task = task;
    }
    
    @Override
    public void onSuccess(Object result) {
        // Casts the result to Long, so a file size or null is expected here; the posted
        // NoOpRunnable does nothing with it.
        onFileSize((Long)result);
    }
    
    public void onFileSize(Long fileSize) {
        task.runOnMainThread(new NoOpRunnable(this));
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData) {
        task.runOnMainThread(new FetchErrorRunnable(this, errorCode, errorMessage));
    }

    @Override
    public void onComplete() {
        task.runOnMainThread(new CancelDownloadRunnable(this));
    }
    
}
