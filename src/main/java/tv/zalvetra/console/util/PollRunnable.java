/*
 * Posted with a delay on the poller's handler; running it starts another queued-downloads fetch.
 */
package tv.zalvetra.console.util;

class PollRunnable implements Runnable {
    final QueuedDownloadPoller owner;

    PollRunnable(QueuedDownloadPoller owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fetchQueuedDownloads();
    }
}
