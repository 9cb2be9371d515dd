package tv.zalvetra.console.util;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.api.store.AppDetails;

class AppDetailsCallback implements ResultCallback<AppDetails>
{

    AppDetailsCallback(final DownloadApkTask task)
    {
        this.task = task;
    }

    @Override
    public void onSuccess(final AppDetails details)
    {
        onDetailsLoaded(details);
    }

    /**
     * Marks the details as received so that anything waiting on the flag stops. The result is set
     * to cancelled.
     */
    @Override
    public void onComplete()
    {
        // The request was cancelled before the details arrived
        task.cancelled = true;
        task.detailsReceived = true;
        task.result = DownloadResult.ERROR_CANCELLED;
    }

    @Override
    public void onError(final int errorCode,
                        final String errorMessage,
                        final Bundle optionalData)
    {
        Log.e("DownloadApkTask", "Failure downloading.  (" + errorCode + ") " + errorMessage);
        Toast.makeText(this.task.context,
                errorMessage + " (" + errorCode + ")",
                Toast.LENGTH_LONG).show();
        // This is set on error too, so a waiter on detailsReceived does not wait forever. The
        // result field tells the cases apart.
        task.detailsReceived = true;
        task.result = DownloadResult.ERROR_SERVER;
    }

    /**
     * Version order: the caller's value, then a non-empty API versionName, then the display name.
     */
    public void onDetailsLoaded(final AppDetails details)
    {
        // Use the file size.
        task.fileSize = details.fileSize;

        // If the passed version was null - see if the API gave us one
        if (task.version == null) {
            if (details.versionName != null && !details.versionName.isEmpty()) {
                task.version = details.versionName;
            } else {
                // Fall back to the display name
                task.version = task.getDisplayName();
            }
        }

        DownloadApkTask.bindItem(task, details.findItem(task.app.getAppId()));

        try {
            task.checkAndDownload();
        } finally {
            // This is set only after checkAndDownload ends, even by an exception, so the waiting
            // task always stops and the flag means the download check has already run.
            task.detailsReceived = true;
        }
    }

    final DownloadApkTask task;
}
