/*
 * A Runnable whose run does nothing, holding the DownloadCallback that posts it to the main
 * thread.
 */
package tv.zalvetra.console.util;

class NoOpRunnable implements Runnable {
    
    final DownloadCallback callback;
    
    NoOpRunnable(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
    }
    
}
