/*
 * On the main thread, hands PackageInstallReceiver a made-up installed intent so that it finishes
 * the upload UI as it would for a real result.
 */
package tv.zalvetra.console.launcher.developer;

import android.content.Intent;

class InstalledNotifyRunnable implements Runnable {

    final MakeUploadFragment fragment;

    InstalledNotifyRunnable(MakeUploadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Intent installedIntent = new Intent("tv.zalvetra.PACKAGE_INSTALLED");
        // Any non-null package_file extra passes the receiver's check.
        installedIntent.putExtra("package_file", "");
        // Set before the call because the receiver ignores intents while installing is false.
        this.fragment.installing = true;
        this.fragment.installReceiver.onReceive(this.fragment.getActivity(), installedIntent);
    }
}
