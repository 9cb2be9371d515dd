/*
 * Marshals each AccountsInterface call into a Parcel and sends it over the remote IBinder as a
 * blocking transaction, using a code from AccountsStub; the receiving side has to read the
 * interface token and then the strings in the same order. Every method obtains a data parcel and a
 * reply parcel, writes the token and the arguments, and transacts. It then rethrows any exception
 * the far side wrote (through readException), reads the result, and recycles both parcels in
 * finally.
 */
package tv.zalvetra.accounts;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of AccountsInterface: sends each call as a transaction to the remote binder, in
 * the form AccountsStub reads.
 */
class AccountsProxy implements AccountsInterface {
    /**
     * Written first into every request; the receiving side checks it, so it must equal the token
     * the stub expects.
     */
    private static final String DESCRIPTOR = "tv.zalvetra.accounts.IAccountsInterface";

    private final IBinder remote;

    AccountsProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void setAccountValue(String key, String value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(key);
            data.writeString(value);
            // Flags 0 makes the call two-way and blocking, so reply is already filled when the
            // next line runs.
            remote.transact(AccountsStub.TRANSACTION_setAccountValue, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean hasAccountValue(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(key);
            remote.transact(AccountsStub.TRANSACTION_hasAccountValue, data, reply, 0);
            reply.readException();
            // The far side writes the boolean as an int; any non-zero value reads as true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getAccountValue(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(key);
            remote.transact(AccountsStub.TRANSACTION_getAccountValue, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setAccountName(String name, String status) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(name);
            data.writeString(status);
            remote.transact(AccountsStub.TRANSACTION_setAccountName, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
