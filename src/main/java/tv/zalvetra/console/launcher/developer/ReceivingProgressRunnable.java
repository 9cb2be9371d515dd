/*
 * Shows one upload percentage, computed in onUploadProgress, in both the progress bar and the
 * receiving status text.
 */
package tv.zalvetra.console.launcher.developer;

import tv.zalvetra.console.R;

class ReceivingProgressRunnable implements Runnable {

    final MakeUploadFragment fragment;
    /**
     * 0 to 100 while received does not exceed the announced total.
     */
    final int progress;

    ReceivingProgressRunnable(MakeUploadFragment fragment, int progress) {
        this.fragment = fragment;
        this.progress = progress;
    }

    @Override
    public void run() {
        this.fragment.progressBar.setProgress(this.progress);
        this.fragment.statusText.setText(this.fragment.getString(R.string.make_upload_status_receiving, this.progress));
    }
}
