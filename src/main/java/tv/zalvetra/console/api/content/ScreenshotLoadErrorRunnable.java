/*
 * Reports a screenshot load failure to the listener when the request to the service itself threw.
 */
package tv.zalvetra.console.api.content;

final class ScreenshotLoadErrorRunnable implements Runnable {
    final ScreenshotLoadTask task;

    ScreenshotLoadErrorRunnable(ScreenshotLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.onFailure(task.screenshot);
    }
}
