/*
 * Runs on the main thread while the body is handled. The bar becomes indeterminate, the status
 * reads processing and start is disabled, so the server can't be stopped from the button.
 */
package tv.zalvetra.console.launcher.developer;

import tv.zalvetra.console.R;

class ProcessingStatusRunnable implements Runnable {

    final MakeUploadFragment fragment;

    ProcessingStatusRunnable(MakeUploadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.progressBar.setIndeterminate(true);
        this.fragment.statusText.setText(R.string.make_upload_status_processing);
        this.fragment.startButton.setEnabled(false);
    }
}
