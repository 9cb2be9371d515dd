/*
 * Builds a VIEW intent for an app's details page. Its data URI is the launcher details URI with
 * the package name as the app query parameter. Extras carry the invocation source, the showLatest
 * flag and, when one is given, the app description. Every public constructor passes through the
 * private one.
 */
package tv.zalvetra.console.launcher.store;

import android.content.Intent;
import android.net.Uri;

import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.util.SharedAppsUtils;

public class AppDetailsIntent extends Intent {
    public AppDetailsIntent(String packageName, String invocationSource) {
        // Without an explicit flag, showLatest defaults to true.
        this(packageName, null, invocationSource, true);
    }

    public AppDetailsIntent(String packageName, String invocationSource, boolean showLatest) {
        this(packageName, null, invocationSource, showLatest);
    }

    public AppDetailsIntent(AppDescription app, String invocationSource, boolean showLatest) {
        this(app.getPackageName(), app, invocationSource, showLatest);
    }

    private AppDetailsIntent(String packageName, AppDescription app, String invocationSource, boolean showLatest) {
        super(Intent.ACTION_VIEW);
        setData(buildUri(packageName));
        putExtra("invocationSource", invocationSource);
        if (app != null) {
            putExtra("appDescription", app);
        }
        putExtra("showLatest", showLatest);
    }

    private Uri buildUri(String packageName) {
        // appendQueryParameter encodes the package name before adding it as the app parameter.
        return SharedAppsUtils.launcherDetailsUri.buildUpon().appendQueryParameter("app", packageName).build();
    }
}
