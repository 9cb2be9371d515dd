/*
 * Builds an intent filter for one action that matches only data with the file scheme, and keeps a
 * reference to the owning chooser fragment.
 */
package tv.zalvetra.console.launcher.ui;

import android.content.IntentFilter;

class FileIntentFilter extends IntentFilter {
    final ChooseDownloadLocationFragment fragment;

    FileIntentFilter(ChooseDownloadLocationFragment fragment, String action) {
        super(action);
        this.fragment = fragment;
        this.addDataScheme("file");
    }
}
