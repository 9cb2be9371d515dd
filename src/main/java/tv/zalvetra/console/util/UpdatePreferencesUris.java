/*
 * Content URI of the updater preferences record that SystemUpdateUtils reads and writes.
 */
package tv.zalvetra.console.util;

import android.net.Uri;

public class UpdatePreferencesUris {
    public static final Uri PREFERENCES_URI = Uri.parse("content://tv.zalvetra.systemupdater/preferences/");
}
