/*
 * Loads the installed apps off the UI thread and then fills the AppsFragment grid with tiles. The
 * context is held weakly: if it has been collected before the load, no list is built, and if it is
 * gone before the result arrives, the result is dropped.
 */
package tv.zalvetra.console.launcher.developer;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.store.adapter.TileFactory;
import tv.zalvetra.console.util.AppsUtils;

class LoadAppsTask extends AsyncTask<Void, Void, List> {
    final AppsFragment fragment;
    private WeakReference contextRef;

    public LoadAppsTask(AppsFragment fr, Context context) {
        fragment = fr;
        contextRef = new WeakReference(context);
    }

    protected List loadInBackground(Void... args) {
        Context context = (Context) contextRef.get();
        // Null when the context is gone; showApps then does nothing.
        return context == null ? null : AppsUtils.getInstalledApps(context);
    }

    @Override
    protected void onPostExecute(List result) {
        showApps(result);
    }

    protected void showApps(List installedApps) {
        Context context = (Context) contextRef.get();
        if (context != null) {
            // With a null list the spinner stays visible and the existing tiles are kept.
            if (installedApps != null) {
                fragment.getAdapter().clear();
                for (Object obj : installedApps) {
                    AppDescription appDescription = (AppDescription) obj;
                    fragment.getAdapter().add(TileFactory.getTileInfo(appDescription, context, fragment.handler));
                }
                fragment.getSpinner().setVisibility(View.GONE);
                // Focus is applied only after the tiles exist, so a restored selection can land on
                // them.
                fragment.applyPendingFocus();
            }
        }
    }

    @Override
    protected List doInBackground(Void... args) {
        return loadInBackground(args);
    }
}
