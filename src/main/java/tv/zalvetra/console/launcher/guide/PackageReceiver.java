/*
 * Disables the eject-USB item while a package install, uninstall or move runs, and re-enables it
 * when one ends, but only if storage is mounted. It shares packageReceiverRegistered and
 * storageMounted with MediaReceiver, so between them the item is enabled only when storage is
 * mounted and no operation is in progress.
 */
package tv.zalvetra.console.launcher.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;

class PackageReceiver extends BroadcastReceiver {
    /**
     * Start actions live here; end actions, including failures, are in installedActions.
     */
    private final ArrayList<String> installingActions = new ArrayList<String>();
    private final ArrayList<String> installedActions = new ArrayList<String>();
    final GuideActivity activity;

    public PackageReceiver(GuideActivity activity) {
        this.activity = activity;
        Collections.addAll(installingActions,
                "tv.zalvetra.PACKAGE_INSTALLING",
                "tv.zalvetra.PACKAGE_UNINSTALLING",
                "tv.zalvetra.PACKAGE_MOVING");
        Collections.addAll(installedActions,
                "tv.zalvetra.PACKAGE_INSTALLED",
                "tv.zalvetra.PACKAGE_INSTALL_FAILED",
                "tv.zalvetra.PACKAGE_UNINSTALLED",
                "tv.zalvetra.PACKAGE_UNINSTALL_FAILED",
                "tv.zalvetra.PACKAGE_MOVED",
                "tv.zalvetra.PACKAGE_MOVE_FAILED");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action != null) {
            if (installingActions.contains(action)) {
                // an install is happening, so (if we have USB) USB needs to be Disabled
                activity.packageReceiverRegistered = true;
                activity.ejectUsbView.setEnabled(false);
                if (activity.menuView.getCurrentSelection() == activity.ejectUsbView) {
                    activity.menuView.select(activity.menuView.findChildIndex(activity.returnView), false);
                }
            } else if (installedActions.contains(action)) {
                // an install has finished. If we have USB, enable it if it is mounted again.
                activity.packageReceiverRegistered = false;
                // E.g. if storage was unmounted during the install, storageMounted is false and
                // the item stays disabled.
                activity.ejectUsbView.setEnabled(activity.storageMounted);
            }
        }
    }
}
