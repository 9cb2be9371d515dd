/*
 * On the main thread, makes the progress bar indeterminate and shows installing text. It also sets
 * installing, which PackageInstallReceiver needs before it will act on an install result.
 */
package tv.zalvetra.console.launcher.developer;

import tv.zalvetra.console.R;

class InstallingStatusRunnable implements Runnable {

    final MakeUploadFragment fragment;

    InstallingStatusRunnable(MakeUploadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.progressBar.setIndeterminate(true);
        this.fragment.statusText.setText(R.string.make_upload_status_installing);
        this.fragment.installing = true;
    }
}
