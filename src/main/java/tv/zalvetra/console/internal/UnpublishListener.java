/*
 * Callback reporting an unpublish: onUnpublished passes the mod, onUnpublishResult adds a status
 * code and message.
 */
package tv.zalvetra.console.internal;

import android.os.IInterface;
import android.os.RemoteException;

import tv.zalvetra.console.api.content.OuyaMod;

public interface UnpublishListener extends IInterface {
    void onUnpublished(OuyaMod ouyaMod) throws RemoteException;

    void onUnpublishResult(OuyaMod ouyaMod, int status, String message) throws RemoteException;
}
