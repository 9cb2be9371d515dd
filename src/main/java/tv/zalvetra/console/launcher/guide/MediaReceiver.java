/*
 * Keeps the eject-USB menu item in step with storage mount broadcasts, recording the state in
 * storageMounted so PackageReceiver can restore the item when a package operation ends.
 */
package tv.zalvetra.console.launcher.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

class MediaReceiver extends BroadcastReceiver {
    /**
     * Actions that mean storage went away; all of them are handled the same way.
     */
    private final ArrayList<String> mediaActions = new ArrayList<String>();
    final GuideActivity activity;

    public MediaReceiver(GuideActivity activity) {
        this.activity = activity;
        mediaActions.add(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaActions.add(Intent.ACTION_MEDIA_EJECT);
        mediaActions.add(Intent.ACTION_MEDIA_BAD_REMOVAL);
        mediaActions.add(Intent.ACTION_MEDIA_REMOVED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action != null) {
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                activity.storageMounted = true;
                // While a package operation runs (packageReceiverRegistered true), the item stays
                // disabled even though storage is mounted.
                activity.ejectUsbView.setEnabled(!activity.packageReceiverRegistered);
            } else if (mediaActions.contains(action)) {
                activity.storageMounted = false;
                activity.ejectUsbView.setEnabled(false);
                // A disabled item must not stay selected, so selection moves to the return item.
                if (activity.menuView.getCurrentSelection() == activity.ejectUsbView) {
                    activity.menuView.select(activity.menuView.findChildIndex(activity.returnView), false);
                }
            }
        }
    }
}
