/*
 * Takes a StorageLocation chosen by some other code and starts one download per app description in
 * the list, all into that same location. onSuccess casts the result and hands it to
 * installToStorage, which loops over the descriptions and calls DownloadApkTask.startDownload with
 * the shared context, bundle name, onDone and appGroup. onComplete runs onDone when one was given,
 * and errors are ignored.
 */
package tv.zalvetra.console.util;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.apps.AppVersionStore;

final class AppListInstallCallback implements ResultCallback
{
    /**
     * Raw list, but installToStorage casts each element to AppDescription, so any other element
     * type throws ClassCastException during the loop.
     */
    final List descriptions;
    final AppVersionStore adapter;
    final Context context;
    final String bundleName;
    final Runnable onDone;
    final String appGroup;

    AppListInstallCallback(final List descriptions,
                           final AppVersionStore adapter,
                           final Context context,
                           final String bundleName,
                           final Runnable onDone,
                           final String appGroup)
    {
        this.descriptions = descriptions;
        this.adapter = adapter;
        this.context = context;
        this.bundleName = bundleName;
        this.onDone = onDone;
        this.appGroup = appGroup;
    }

    @Override
    public void onSuccess(final Object o)
    {
        // The result must be a StorageLocation; any other object makes this cast throw.
        installToStorage((StorageLocation)o);
    }

    @Override
    public void onComplete()
    {
        // onDone is optional, and a null one is skipped.
        if (onDone != null) {
            onDone.run();
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData)
    {
    }

    public void installToStorage(final StorageLocation location)
    {
        for (AppDescription d : (List<AppDescription>) descriptions) {
            String versionName = d.getVersionName();
            // appExists holds whatever hasVersionMismatch reports for this app id and version name
            // checked against the adapter.
            boolean appExists = DownloadApkTask.hasVersionMismatch(adapter, d.getAppId(), d.getVersionName());
            DownloadApkTask.startDownload(d,
                    versionName,
                    context,
                    appExists,
                    location,
                    bundleName,
                    onDone,
                    appGroup);
        }
    }
}
