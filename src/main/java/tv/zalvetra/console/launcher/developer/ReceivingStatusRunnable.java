/*
 * Readies the UI when an upload starts: a visible, determinate bar and receiving text at 0
 * percent, which ReceivingProgressRunnable then updates.
 */
package tv.zalvetra.console.launcher.developer;

import android.view.View;

import tv.zalvetra.console.R;

class ReceivingStatusRunnable implements Runnable {

    final MakeUploadFragment fragment;

    ReceivingStatusRunnable(MakeUploadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.progressBar.setVisibility(View.VISIBLE);
        // Made determinate again because the processing and installing steps leave it
        // indeterminate.
        this.fragment.progressBar.setIndeterminate(false);
        this.fragment.statusText.setText(this.fragment.getString(R.string.make_upload_status_receiving, 0));
        this.fragment.statusText.setVisibility(View.VISIBLE);
    }
}
