/*
 * When run, gets the QueuedDownloadPoller instance for the activity currently stored in
 * ConsoleConfigs and starts it.
 */
package tv.zalvetra.console.launcher;

class BackgroundRunnable implements Runnable {
    final BackgroundTasks owner;

    BackgroundRunnable(BackgroundTasks tasks) {
        owner = tasks;
    }

    @Override
    public void run() {
        tv.zalvetra.console.util.QueuedDownloadPoller queuedDownloadPoller;
        queuedDownloadPoller = tv.zalvetra.console.util.QueuedDownloadPoller
                .getInstance(ConsoleConfigs.currentActivity);
        queuedDownloadPoller.start();
    }
}
