/*
 * Receiving side of PublishListener: a Binder that unpacks incoming transactions and calls the
 * subclass's onPublished or onPublishResult. The constructor registers the object under its
 * descriptor, so asInterface returns the local object within one process and wraps other binders
 * in a PublishListenerProxy.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import tv.zalvetra.console.api.content.OuyaMod;

public abstract class PublishListenerStub extends Binder implements PublishListener {
    public PublishListenerStub() {
        attachInterface(this, "tv.zalvetra.console.internal.ICCPublishListener");
    }

    public static PublishListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("tv.zalvetra.console.internal.ICCPublishListener");
        if (iin != null && (iin instanceof PublishListener)) {
            return (PublishListener) iin;
        }
        return new PublishListenerProxy(obj);
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * Each payload must be read in exactly the order the sender wrote it; a leading int of 0 means
     * the OuyaMod was sent as null and no mod data follows.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        OuyaMod mod = null;
        switch (code) {
            case 1:
                data.enforceInterface("tv.zalvetra.console.internal.ICCPublishListener");
                if (data.readInt() != 0) {
                    mod = (OuyaMod) OuyaMod.CREATOR.createFromParcel(data);
                }
                onPublished(mod);
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("tv.zalvetra.console.internal.ICCPublishListener");
                OuyaMod resultMod = data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : null;
                // Java evaluates arguments left to right, so this reads the status, then the
                // message, then a flag and optional Bundle; reordering the arguments would misread
                // the parcel.
                onPublishResult(resultMod, data.readInt(), data.readString(), data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            // For this code the reply carries only the descriptor string, with no exception
            // header.
            case 1598968902:
                reply.writeString("tv.zalvetra.console.internal.ICCPublishListener");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
