/*
 * Shows the system update dialog from status checks for the SYSTEM_UPDATES checker, not blocked
 * and not finishing on postpone.
 */
package tv.zalvetra.console.launcher;

class SystemUpdateCheckRunnable implements Runnable {
    final StatusChecker owner;

    SystemUpdateCheckRunnable(StatusChecker statusChecker) {
        owner = statusChecker;
    }

    @Override
    public void run() {
        SystemUpdateDialogs.showDialog(ConsoleConfigs.currentActivity, "StatusCheck",
                ConsoleConfigs.SYSTEM_UPDATES, false, false);
    }
}
