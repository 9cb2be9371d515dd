/*
 * Starts a screenshot load by passing the screenshot and a ScreenshotLoadCallback to the manager's
 * service; the result arrives later through that callback.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

final class ScreenshotLoadTask implements Runnable {
    final OuyaContentManager manager;
    final ScreenshotListener listener;
    final OuyaModScreenshot  screenshot;

    ScreenshotLoadTask(OuyaContentManager manager, OuyaModScreenshot screenshot,
            ScreenshotListener listener) {
        this.manager = manager;
        this.screenshot = screenshot;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            manager.service
                    .loadScreenshot(screenshot,
                            new ScreenshotLoadCallback(this));
        } catch (RemoteException e) {
            Log.e(OuyaContentManager.TAG, "Unable to load screenshot", e);
            // A binder failure also goes through the handler, so the listener sees failures on the
            // same thread either way.
            manager.handler.post(new ScreenshotLoadErrorRunnable(this));
        }
    }
}
