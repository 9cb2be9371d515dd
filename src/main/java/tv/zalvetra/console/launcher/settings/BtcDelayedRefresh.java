/*
 * Runnable that, when run, reapplies the controller's preferred package for the package current at
 * that moment.
 */
package tv.zalvetra.console.launcher.settings;

class BtcDelayedRefresh implements Runnable {
    final BtcReceiver receiver;

    BtcDelayedRefresh(final BtcReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.controller.applyPreferredPackage(receiver.controller.currentPackage);
    }
}
