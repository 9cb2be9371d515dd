/*
 * Returns the upload screen to idle after a failed upload. It clears installing, hides progress,
 * shows the failure text, re-enables start, calls onActiveChanged(true) and stops a server that is
 * still running.
 */
package tv.zalvetra.console.launcher.developer;

import android.view.View;

import tv.zalvetra.console.R;

class UploadFailedRunnable implements Runnable {

    final MakeUploadFragment fragment;

    UploadFailedRunnable(MakeUploadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Cleared so a later install broadcast cannot overwrite the failure text.
        this.fragment.installing = false;
        this.fragment.progressBar.setVisibility(View.GONE);
        this.fragment.statusText.setVisibility(View.VISIBLE);
        this.fragment.statusText.setText(R.string.make_upload_status_upload_failed);
        this.fragment.startButton.setEnabled(true);
        this.fragment.startButton.setText(R.string.make_upload_start);
        ((MakeActivity)this.fragment.getActivity()).onActiveChanged(true);
        if (this.fragment.server.isAlive()) {
            this.fragment.server.stop();
        }
    }
}
