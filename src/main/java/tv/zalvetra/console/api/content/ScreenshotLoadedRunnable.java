/*
 * On the handler's thread, stores the loaded bitmap in the screenshot, which also builds its
 * scaled copy, then tells the listener it is loaded.
 */
package tv.zalvetra.console.api.content;

import android.graphics.Bitmap;

final class ScreenshotLoadedRunnable implements Runnable {
    final Bitmap        bitmap;

    final ScreenshotLoadCallback callback;

    ScreenshotLoadedRunnable(ScreenshotLoadCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        callback.task.screenshot.setBitmap(bitmap);
        callback.task.listener.onLoaded(callback.task.screenshot);
    }
}
