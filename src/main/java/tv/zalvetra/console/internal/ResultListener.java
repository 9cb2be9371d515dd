/*
 * Defines the Binder interface of a one-shot result callback, shared by the proxy that sends
 * answers and the stub that receives them.
 */
package tv.zalvetra.console.internal;

// Binder contract of the result callback that the outside store and user services call back.
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Answer of one call to the store service (IapService) or the user service (UserServiceStub).
 * Exactly one method is called per request. A success carries its payload, if any, in the Bundle
 * under the key "result": a String, a UserInfo, a CreditCardInfo, or an ArrayList of
 * AppDescription, as the method's wrapper expects. onCancel reports a request dropped before an
 * answer.
 */
public interface ResultListener extends IInterface {
    /**
     * Written first by ResultListenerProxy and enforced by ResultListenerStub; both sides must use
     * this exact string.
     */
    String DESCRIPTOR = "tv.zalvetra.console.internal.IResultListener";
    /**
     * Bundle key under which a successful answer stores its payload; readers return null when it
     * is absent.
     */
    String KEY_RESULT = "result";

    void onSuccess(Bundle result) throws RemoteException;

    void onError(int code, String message, Bundle data) throws RemoteException;

    void onCancel() throws RemoteException;
}
