/*
 * Binder receiving side of SearchListener: transaction 1 delivers results and 2 an error, each
 * unpacked and passed to the subclass's callback. asInterface returns the local object within one
 * process and a SearchListenerProxy otherwise.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SearchListenerStub extends Binder implements SearchListener {
    public SearchListenerStub() {
        attachInterface(this, "tv.zalvetra.console.internal.ICCSearchListener");
    }

    public static SearchListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("tv.zalvetra.console.internal.ICCSearchListener");
        if (iin != null && (iin instanceof SearchListener)) {
            return (SearchListener) iin;
        }
        return new SearchListenerProxy(obj);
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("tv.zalvetra.console.internal.ICCSearchListener");
                // The list is read before the count, matching the sender's order; its elements are
                // rebuilt with this class's loader, so any Parcelable types in it must be visible
                // to that loader.
                onSearchResults(data.readArrayList(getClass().getClassLoader()), data.readInt());
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("tv.zalvetra.console.internal.ICCSearchListener");
                onSearchError(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            // The reply holds only the descriptor string.
            case 1598968902:
                reply.writeString("tv.zalvetra.console.internal.ICCSearchListener");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
