/*
 * Calling side of the user service, one synchronous transaction per method. Each method writes the
 * descriptor, its string arguments in declaration order and then the callback's binder, sends the
 * call with the code UserServiceBinder reads, rethrows any exception the service wrote back, and
 * recycles both parcels. Results never come back in the reply; they arrive later through the
 * callback's binder.
 */
package tv.zalvetra.console.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;


/**
 * Calling side of UserServiceStub: sends each call to the remote binder as a transaction that
 * UserServiceBinder.onTransact reads.
 */
public class UserServiceProxy implements UserServiceStub {
    private final IBinder remote;

    /**
     * Package-private, so code outside the package obtains an instance through
     * UserServiceBinder.asInterface.
     */
    UserServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Writes a 1 flag and the object, or only 0 for null, the same presence convention the other
     * proxies use.
     */
    static void writeParcelable(Parcel data, Parcelable value) {
        if (value != null) {
            data.writeInt(1);
            value.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
    }

    @Override
    public void addAccount(ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The descriptor leads, and UserServiceBinder enforces it before reading anything
            // else.
            data.writeInterfaceToken(DESCRIPTOR);
            // Sends the callback's binder so the service can answer later; null is sent as a null
            // binder, which the service side receives as a null listener.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            // Flag 0 blocks until the service's onTransact returns, which happens before the
            // result is delivered.
            remote.transact(UserServiceBinder.TRANSACTION_addAccount, data, reply, 0);
            // Rethrows any exception the service wrote into the reply instead of the no-exception
            // marker.
            reply.readException();
        } finally {
            // Recycling in finally frees both pooled parcels even when the transaction throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void addCreditCard(String cardNumber, String expiryMonth, String expiryYear, String cvv, String firstName, String lastName, String postalCode, ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The seven strings go in parameter order, which is the order UserServiceBinder reads;
            // the callback binder must come after them.
            data.writeString(cardNumber);
            data.writeString(expiryMonth);
            data.writeString(expiryYear);
            data.writeString(cvv);
            data.writeString(firstName);
            data.writeString(lastName);
            data.writeString(postalCode);
            // Written last because the service reads the callback after the seven strings.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            // The reply only confirms the call arrived; card validation results come back through
            // the callback.
            remote.transact(UserServiceBinder.TRANSACTION_addCreditCard, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void redeemVoucher(String voucher, ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Voucher first, callback second, matching the service's reads.
            data.writeString(voucher);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(UserServiceBinder.TRANSACTION_redeemVoucher, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void redeemVoucherWithPurchase(String voucher, ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(voucher);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            // Same layout as redeemVoucher; only the transaction code differs.
            remote.transact(UserServiceBinder.TRANSACTION_redeemVoucherWithPurchase, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void getCreditCardInfo(ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The callback is the only argument, and the card info comes back through it.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(UserServiceBinder.TRANSACTION_getCreditCardInfo, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void uploadLogs(ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            // The callback binder is the only argument; the reply is checked only for an
            // exception.
            remote.transact(UserServiceBinder.TRANSACTION_uploadLogs, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
