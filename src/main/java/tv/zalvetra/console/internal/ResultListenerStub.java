/*
 * Receives ResultListener transactions and dispatches them to the subclass's onSuccess, onError
 * and onCancel. asInterface turns a binder into either the local object or a ResultListenerProxy,
 * so callers use one type in both cases.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of ResultListener.
 */
public abstract class ResultListenerStub extends Binder implements ResultListener {
    /**
     * Codes count up from FIRST_CALL_TRANSACTION in method order; ResultListenerProxy sends these
     * same constants.
     */
    static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_onCancel = IBinder.FIRST_CALL_TRANSACTION + 2;

    public ResultListenerStub() {
        // Registers this object under the descriptor, so queryLocalInterface finds it when caller
        // and receiver share a process.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Null yields null; a binder from this process yields the object itself, called directly
     * without parcels; any other binder is wrapped in a proxy.
     */
    public static ResultListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin instanceof ResultListener) {
            return (ResultListener) iin;
        }
        return new ResultListenerProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TRANSACTION_onSuccess:
                // Throws if the caller's token does not match, before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                // A 0 flag means the sender passed null, so onSuccess receives a null Bundle.
                onSuccess(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            case TRANSACTION_onError: {
                data.enforceInterface(DESCRIPTOR);
                // The code and message are read before the bundle flag, in the order the proxy
                // wrote them.
                int errorCode = data.readInt();
                String message = data.readString();
                onError(errorCode, message, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onCancel:
                data.enforceInterface(DESCRIPTOR);
                onCancel();
                reply.writeNoException();
                return true;
            // Answers a descriptor query with this interface's name.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                // Unknown codes fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
