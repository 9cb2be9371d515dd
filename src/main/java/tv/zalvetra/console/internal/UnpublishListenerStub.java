/*
 * Binder receiving side of UnpublishListener: transaction 1 calls onUnpublished and 2 calls
 * onUnpublishResult after unpacking the parcel. asInterface returns the local object within one
 * process and an UnpublishListenerProxy otherwise.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import tv.zalvetra.console.api.content.OuyaMod;

public abstract class UnpublishListenerStub extends Binder implements UnpublishListener {
    public UnpublishListenerStub() {
        attachInterface(this, "tv.zalvetra.console.internal.ICCUnpublishListener");
    }

    public static UnpublishListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("tv.zalvetra.console.internal.ICCUnpublishListener");
        if (iin != null && (iin instanceof UnpublishListener)) {
            return (UnpublishListener) iin;
        }
        return new UnpublishListenerProxy(obj);
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Null fallback shared by both branches when the sender flags the mod as absent.
        OuyaMod mod = null;
        switch (code) {
            case 1:
                data.enforceInterface("tv.zalvetra.console.internal.ICCUnpublishListener");
                if (data.readInt() != 0) {
                    mod = (OuyaMod) OuyaMod.CREATOR.createFromParcel(data);
                }
                onUnpublished(mod);
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("tv.zalvetra.console.internal.ICCUnpublishListener");
                // Arguments evaluate left to right, so the flag and mod are read before status and
                // message; when the flag is 0, mod is still null here because case 1 did not run.
                onUnpublishResult(data.readInt() != 0 ? (OuyaMod) OuyaMod.CREATOR.createFromParcel(data) : mod, data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            // The reply holds only the descriptor string.
            case 1598968902:
                reply.writeString("tv.zalvetra.console.internal.ICCUnpublishListener");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
