/*
 * Sends ResultListener calls to a remote binder. Each public method writes the descriptor and its
 * arguments into a fresh parcel, and send performs the synchronous transaction, rethrows remote
 * exceptions and recycles both parcels.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling side of ResultListener, used by a service that answers a remote caller.
 */
class ResultListenerProxy implements ResultListener {
    private final IBinder remote;

    ResultListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Writes 1 followed by the Bundle, or only 0 for null, matching how ResultListenerStub reads
     * it back.
     */
    private static void writeBundle(Parcel data, Bundle bundle) {
        if (bundle != null) {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
    }

    /**
     * Takes ownership of data: it is recycled here, so callers must not touch it after calling
     * send.
     */
    private void send(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes the call synchronous; it returns after the receiver's onTransact
            // finishes.
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onSuccess(Bundle result) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        writeBundle(data, result);
        // The transaction codes come from ResultListenerStub, so sender and receiver cannot drift
        // apart.
        send(ResultListenerStub.TRANSACTION_onSuccess, data);
    }

    @Override
    public void onError(int code, String message, Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        // The order code, message, bundle flag, bundle is the order onTransact reads them in.
        data.writeInt(code);
        data.writeString(message);
        writeBundle(data, bundle);
        send(ResultListenerStub.TRANSACTION_onError, data);
    }

    @Override
    public void onCancel() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        send(ResultListenerStub.TRANSACTION_onCancel, data);
    }
}
