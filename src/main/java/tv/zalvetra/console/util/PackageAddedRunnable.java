/*
 * Main-looper follow-up once the system reports the package added: it refreshes user ratings,
 * hides the status overlay and shows the install-complete toast.
 */
package tv.zalvetra.console.util;

import tv.zalvetra.console.launcher.StatusOverlay;
import tv.zalvetra.console.launcher.store.UserRatingsFetcher;

class PackageAddedRunnable implements Runnable {
    
    final PackageAddedReceiver receiver;
    
    PackageAddedRunnable(PackageAddedReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        UserRatingsFetcher.fetchUserRatings(receiver.task.context);
        StatusOverlay.hide();
        ToastUtils.showInstallComplete(receiver.task.context, receiver.task.displayName);
    }
}
