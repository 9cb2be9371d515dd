/*
 * Callback the content service calls about a publish: onPublished passes the mod; onPublishResult
 * adds a status, message and Bundle.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import tv.zalvetra.console.api.content.OuyaMod;

public interface PublishListener extends IInterface {
    void onPublished(OuyaMod ouyaMod) throws RemoteException;

    void onPublishResult(OuyaMod ouyaMod, int status, String message, Bundle bundle) throws RemoteException;

}
