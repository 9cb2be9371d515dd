/*
 * Defines the Binder callback through which a screenshot load reports its picture or a failure.
 */
package tv.zalvetra.console.internal;

// Binder contract of the callback that the community content service calls back with a screenshot.
import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Answer of OuyaContentService.loadScreenshot: the picture, or a failure.
 */
public interface ScreenshotAddListener extends IInterface {
    /**
     * The bitmap may be null when the sender passed none.
     */
    void onScreenshotLoaded(Bitmap bitmap) throws RemoteException;

    void onScreenshotFailed() throws RemoteException;
}
