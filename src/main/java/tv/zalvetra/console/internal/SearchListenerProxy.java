/*
 * Marshals SearchListener calls into synchronous Binder transactions: interface token first, then
 * the arguments in fixed order. Both parcels are recycled whether or not the call throws.
 */
package tv.zalvetra.console.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * Calling side of SearchListener, used by the content service to answer; it writes each call in the
 * form SearchListenerStub reads.
 */
class SearchListenerProxy implements SearchListener {
    private final IBinder remote;

    SearchListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onSearchResults(List results, int count) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token leads each transaction, and the receiver checks it before reading.
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICCSearchListener");
            // writeList records the size and then each element tagged with its type; a null list
            // is written as size -1.
            data.writeList(results);
            // The count travels separately from the list, so it need not equal the list's size.
            data.writeInt(count);
            // Literal codes 1 and 2 equal FIRST_CALL_TRANSACTION and the code after it: results
            // first, error second.
            remote.transact(1, data, reply, 0);
            // Rethrows any exception the receiver wrote into the reply.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onSearchError(int code, String message) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICCSearchListener");
            // The code is written before the message; the reader must take them in the same order.
            data.writeInt(code);
            data.writeString(message);
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
