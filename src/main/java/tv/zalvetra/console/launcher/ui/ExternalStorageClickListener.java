/*
 * Reports external storage as the chosen download location on click; finishWithResult broadcasts
 * it, dismisses the chooser and finishes its activity.
 */
package tv.zalvetra.console.launcher.ui;

import android.view.View;

import tv.zalvetra.console.util.StorageLocation;

class ExternalStorageClickListener implements View.OnClickListener {
    final ChooseDownloadLocationFragment fragment;

    ExternalStorageClickListener(ChooseDownloadLocationFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        fragment.finishWithResult(fragment.ejectReceiver, StorageLocation.EXTERNAL_STORAGE);
    }
}
