/*
 * Receives the outcome of a DownloadMonitorTask on the main thread once its polling ends.
 */
package tv.zalvetra.console.launcher.ui;

public interface DownloadMonitorListener {
    void onFinished(Boolean success);
}
