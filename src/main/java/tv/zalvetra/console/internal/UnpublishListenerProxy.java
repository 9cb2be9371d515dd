/*
 * Marshals UnpublishListener calls into synchronous Binder transactions. Each method writes the
 * interface token, a presence flag and the mod, plus the status and message for the result call,
 * then sends and rethrows any remote exception, recycling both parcels in every case.
 */
package tv.zalvetra.console.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import tv.zalvetra.console.api.content.OuyaMod;

/**
 * Calling side of UnpublishListener, used by the content service to answer; it writes each call in the
 * form UnpublishListenerStub reads.
 */
class UnpublishListenerProxy implements UnpublishListener {
    private final IBinder remote;

    UnpublishListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onUnpublished(OuyaMod ouyaMod) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token leads each transaction; a receiver enforcing another descriptor rejects
            // the call before reading the arguments.
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICCUnpublishListener");
            // A 1 flag precedes a present mod and a lone 0 stands for null, so the reader knows
            // whether to unmarshal one.
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Code 1 is onUnpublished and 2 is onUnpublishResult; flag 0 makes the call wait for
            // the receiver.
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            // Recycles both pooled parcels even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onUnpublishResult(OuyaMod ouyaMod, int status, String message) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICCUnpublishListener");
            if (ouyaMod != null) {
                data.writeInt(1);
                ouyaMod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Status and message follow the mod in this order; unlike the publish result, no
            // Bundle is sent.
            data.writeInt(status);
            data.writeString(message);
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
