/*
 * Posted to the main looper by ExternalInstallReceiver after a failed install; it hides the status
 * overlay and shows the install-failed toast for the task's display name.
 */
package tv.zalvetra.console.util;

import tv.zalvetra.console.launcher.StatusOverlay;

class ExternalFailedRunnable implements Runnable {
    
    final ExternalInstallReceiver receiver;
    
    ExternalFailedRunnable(ExternalInstallReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        StatusOverlay.hide();
        ToastUtils.showInstallFailed(receiver.task.context, receiver.task.displayName);
    }
}
