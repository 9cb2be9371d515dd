/*
 * Main-looper follow-up posted by OuyaInstallReceiver on install failure: it hides the status
 * overlay and shows the install-failed toast.
 */
package tv.zalvetra.console.util;

import tv.zalvetra.console.launcher.StatusOverlay;

class OuyaFailedRunnable implements Runnable {
    
    final OuyaInstallReceiver receiver;
    
    OuyaFailedRunnable(OuyaInstallReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        StatusOverlay.hide();
        ToastUtils.showInstallFailed(receiver.task.context, receiver.task.displayName);
    }
}
