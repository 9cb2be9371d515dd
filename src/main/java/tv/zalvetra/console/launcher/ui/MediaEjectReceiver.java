/*
 * Ends the download location chooser with INVALID_STORAGE whenever a media eject broadcast
 * matching the fragment's filter arrives, whichever volume it names.
 */
package tv.zalvetra.console.launcher.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.zalvetra.console.util.StorageLocation;

class MediaEjectReceiver extends BroadcastReceiver {
    final ChooseDownloadLocationFragment fragment;

    MediaEjectReceiver(ChooseDownloadLocationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.finishWithResult(fragment.ejectReceiver, StorageLocation.INVALID_STORAGE);
    }
}
