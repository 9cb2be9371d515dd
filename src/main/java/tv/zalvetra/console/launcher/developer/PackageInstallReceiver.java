/*
 * Ends the upload flow when an install-result broadcast arrives while the fragment is installing.
 * It hides progress, shows installed, upload-complete or failed text, resets the start button,
 * stops the server and calls onActiveChanged(true).
 */
package tv.zalvetra.console.launcher.developer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiSession;

class PackageInstallReceiver extends BroadcastReceiver {

    final MakeUploadFragment fragment;

    PackageInstallReceiver(MakeUploadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without a package_file extra, or arriving while installing is false, are
        // ignored.
        if (this.fragment.installing && intent.getStringExtra("package_file") != null) {
            this.fragment.progressBar.setVisibility(View.GONE);
            // Cleared at once, so a second broadcast for the same install does nothing.
            this.fragment.installing = false;
            if (intent.getAction().equals("tv.zalvetra.PACKAGE_INSTALLED")) {
                // When installs are disabled, the installed action is reported as a completed
                // upload instead.
                if (!ApiSession.getInstance().isInstallEnabled()) {
                    this.fragment.statusText.setText(R.string.make_upload_status_upload_complete);
                } else {
                    this.fragment.statusText.setText(R.string.make_upload_status_installed);
                }
            } else if (intent.getAction().equals("tv.zalvetra.PACKAGE_INSTALL_FAILED")) {
                this.fragment.statusText.setText(R.string.make_upload_status_install_failed);
            }
            this.fragment.startButton.setText(R.string.make_upload_start);
            this.fragment.startButton.setEnabled(true);
            this.fragment.server.stop();
            ((MakeActivity)this.fragment.getActivity()).onActiveChanged(true);
        }
    }
}
