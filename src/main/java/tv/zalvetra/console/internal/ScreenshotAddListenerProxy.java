/*
 * Sends ScreenshotAddListener calls to a remote binder using ScreenshotCallbackStub's descriptor
 * and transaction codes. Each call is synchronous, rethrows any remote exception and recycles both
 * parcels.
 */
package tv.zalvetra.console.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.graphics.Bitmap;

/**
 * Calling side of ScreenshotAddListener: sends each call to the remote binder in the form ScreenshotCallbackStub
 * reads.
 */
class ScreenshotAddListenerProxy implements ScreenshotAddListener {
    private final IBinder remote;

    ScreenshotAddListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onScreenshotLoaded(Bitmap bitmap) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Taking the descriptor and codes from the stub keeps both sides of the transaction in
            // agreement.
            data.writeInterfaceToken(ScreenshotCallbackStub.DESCRIPTOR);
            // The 1 or 0 flag tells the reader whether a bitmap follows; null is sent as a lone 0.
            if (bitmap != null) {
                data.writeInt(1);
                // The bitmap is marshalled into the parcel itself, so a large picture makes a
                // large transaction.
                bitmap.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(ScreenshotCallbackStub.TRANSACTION_onScreenshotLoaded, data, reply, 0);
            // Rethrows any exception the receiver reported.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onScreenshotFailed() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ScreenshotCallbackStub.DESCRIPTOR);
            // A failure carries no arguments, only the interface token.
            remote.transact(ScreenshotCallbackStub.TRANSACTION_onScreenshotFailed, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
