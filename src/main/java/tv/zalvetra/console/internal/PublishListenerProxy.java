/*
 * Marshals PublishListener calls into Binder transactions on a remote binder. Each method obtains
 * a request and a reply parcel, writes the interface token and the arguments in a fixed order,
 * sends them synchronously, rethrows any exception reported back, and always recycles both
 * parcels.
 */
package tv.zalvetra.console.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Bundle;
import tv.zalvetra.console.api.content.OuyaMod;

/**
 * Calling side of PublishListener, used by the content service to answer; it writes each call in the
 * form PublishListenerStub reads.
 */
class PublishListenerProxy implements PublishListener {
    private final IBinder remote;

    PublishListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onPublished(OuyaMod ouyaMod) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token leads every transaction; a receiver that enforces a different descriptor
            // rejects the call before reading any argument.
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICCPublishListener");
            // A 1 or 0 flag precedes the mod, so the reader knows whether an object follows; a
            // null mod is sent as a lone 0.
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Code 1 is onPublished and 2 is onPublishResult; flag 0 makes the call synchronous,
            // so it returns only after the receiver has handled it.
            remote.transact(1, data, reply, 0);
            // Rethrows any exception the receiver wrote into the reply.
            reply.readException();
        } finally {
            // Runs even when transact or readException throws, so no pooled parcel leaks.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onPublishResult(OuyaMod ouyaMod, int status, String message, Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICCPublishListener");
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // The order mod flag, mod, status, message, bundle flag, bundle must match the reader
            // exactly, or every later field is read from the wrong position.
            data.writeInt(status);
            data.writeString(message);
            if (bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
