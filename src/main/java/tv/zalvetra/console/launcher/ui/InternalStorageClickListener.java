/*
 * Reports internal storage as the chosen download location on click; finishWithResult broadcasts
 * it, dismisses the chooser and finishes its activity.
 */
package tv.zalvetra.console.launcher.ui;

import android.view.View;

import tv.zalvetra.console.util.StorageLocation;

class InternalStorageClickListener implements View.OnClickListener {
    final ChooseDownloadLocationFragment fragment;
    InternalStorageClickListener(ChooseDownloadLocationFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        fragment.finishWithResult(fragment.ejectReceiver, StorageLocation.INTERNAL_STORAGE);
    }
}
