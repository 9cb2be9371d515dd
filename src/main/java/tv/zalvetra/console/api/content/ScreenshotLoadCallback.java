/*
 * Receives the remote service's screenshot outcome and reposts it to the manager's handler. The
 * bitmap is then stored and the listener called on that handler's thread, not on the thread
 * delivering the callback.
 */
package tv.zalvetra.console.api.content;

import android.graphics.Bitmap;

import tv.zalvetra.console.internal.ScreenshotCallbackStub;

final class ScreenshotLoadCallback extends ScreenshotCallbackStub {
    final ScreenshotLoadTask task;

    ScreenshotLoadCallback(ScreenshotLoadTask task) {
        this.task = task;
    }

    @Override
    public void onScreenshotLoaded(Bitmap bitmap) {
        task.manager.handler.post(new ScreenshotLoadedRunnable(this, bitmap));
    }

    @Override
    public void onScreenshotFailed() {
        task.manager.handler.post(new ScreenshotFailureRunnable(this));
    }
}
