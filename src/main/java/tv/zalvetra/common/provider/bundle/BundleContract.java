/*
 * Holds the content URI of the version and bundle provider's table; CONTENT_URI, BUNDLE_URI and
 * contentUri are the same Uri object, so any of them can be used.
 */
package tv.zalvetra.common.provider.bundle;

import android.net.Uri;

/**
 * Content URI of the app version and bundle provider: one row per package or bundle id, at
 * CONTENT_URI/<id> (the same table as SharedAppsUtils.getVersionUri).
 */
public final class BundleContract {
    public static final Uri CONTENT_URI = Uri.parse("content://tv.zalvetra.app.version/packages");
    public static final Uri BUNDLE_URI = CONTENT_URI;
    public static final Uri contentUri = CONTENT_URI;

    private BundleContract() {
    }
}
