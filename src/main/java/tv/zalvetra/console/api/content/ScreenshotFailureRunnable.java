/*
 * Posted when the service reports a failed screenshot load; it calls the task's listener with the
 * screenshot on the handler's thread.
 */
package tv.zalvetra.console.api.content;

final class ScreenshotFailureRunnable implements Runnable {
    final ScreenshotLoadCallback callback;

    ScreenshotFailureRunnable(ScreenshotLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.task.listener.onFailure(callback.task.screenshot);
    }
}
