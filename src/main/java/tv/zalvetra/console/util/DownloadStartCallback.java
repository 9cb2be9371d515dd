/*
 * Takes a StorageLocation result and starts a single DownloadApkTask for one app description. The
 * task is told whether that location is external storage and runs on AsyncTask.SERIAL_EXECUTOR.
 * onComplete runs onDone when one was given, and errors are ignored.
 */
package tv.zalvetra.console.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.api.store.AppDescription;

final class DownloadStartCallback implements ResultCallback
{
    final AppDescription description;
    final Activity activity;
    final boolean external;
    final String groupKey;
    final Runnable onDone;
    final String bundleName;
    final String appGroup;

    DownloadStartCallback(final AppDescription description,
                          final String bundleName,
                          final Activity activity,
                          final boolean external,
                          final String groupKey,
                          final Runnable onDone,
                          final String appGroup)
    {
        this.description = description;
        this.bundleName = bundleName;
        this.activity = activity;
        this.external = external;
        this.groupKey = groupKey;
        this.onDone = onDone;
        this.appGroup = appGroup;
    }

    @Override
    public void onSuccess(final Object o)
    {
        // The result must be a StorageLocation; any other object makes this cast throw.
        startDownloadTo((StorageLocation)o);
    }

    @Override
    public void onComplete()
    {
        if (onDone != null) {
            onDone.run();
        }
    }

    @Override
    public void onError(final int errorCode,
                        final String errorMessage,
                        final Bundle optionalData)
    {
    }

    public void startDownloadTo(final StorageLocation location)
    {
        // external is passed through unchanged, while the flag after it is true only for
        // StorageLocation.EXTERNAL_STORAGE, so any other location gives false.
        final DownloadApkTask task = new DownloadApkTask(
                description,
                bundleName,
                activity,
                external,
                location == StorageLocation.EXTERNAL_STORAGE,
                groupKey,
                onDone,
                appGroup);
        // SERIAL_EXECUTOR is shared by the whole process, so this task runs one after another with
        // every other serially executed AsyncTask.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
