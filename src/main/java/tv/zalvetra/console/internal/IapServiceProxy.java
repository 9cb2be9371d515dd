/*
 * Packs each IapService call into a Parcel in the exact order IapServiceStub.onTransact reads it,
 * sends it through the held IBinder with flags 0, then checks the reply for an exception. The
 * reply never carries data, because every answer travels back through the ResultListener binder
 * written last in each call. Each method obtains its own pair of Parcels and recycles both in
 * finally, so the remote binder is the only state the calls share.
 */
package tv.zalvetra.console.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.api.UserInfo;

/**
 * Calling side of IapService: sends each call to the remote binder as a transaction that
 * IapServiceStub.onTransact reads.
 */
public class IapServiceProxy implements IapService {
    /**
     * The binder every transaction is sent through; it is fixed at construction.
     */
    private final IBinder remote;

    /**
     * Package-private, so outside code goes through asInterface, which prefers a local object.
     */
    IapServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    /** The local object for a binder of this process, else a proxy. */
    public static IapService asInterface(IBinder obj) {
        // A null binder yields null, so callers must check the result before calling through it.
        if (obj == null) {
            return null;
        }
        // queryLocalInterface returns the object attached under DESCRIPTOR when the binder lives
        // in this process, so calls skip parceling; across processes it returns null.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin instanceof IapService) {
            return (IapService) iin;
        }
        // A fresh proxy is built each time; it holds nothing but the binder.
        return new IapServiceProxy(obj);
    }

    /**
     * Returns the remote binder, not this proxy, so passing this interface onward hands over the
     * service's own binder.
     */
    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Writes a presence marker before the object: 1 followed by its fields, or 0 alone for null.
     * IapServiceStub reads the int first and calls the CREATOR only on nonzero, so the two must
     * stay in step. Example: a null UserInfo adds just the int 0, and the stub passes null on.
     */
    static void writeParcelable(Parcel data, Parcelable value) {
        if (value != null) {
            data.writeInt(1);
            // Flags are 0 because the object is an argument, not a return value.
            value.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
    }

    /**
     * Wire order: token, the string, then the listener binder.
     */
    @Override
    public void fetchUsername(String username, ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must come first; the stub's enforceInterface reads it before any argument
            // and throws SecurityException on a mismatch.
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(username);
            // Only the listener's binder crosses processes and the service calls back through it,
            // so a null listener leaves the service nothing to answer on.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            // Flags 0 makes the call synchronous: this thread waits until the service's onTransact
            // returns, whether or not the answer has been sent by then.
            remote.transact(IapServiceStub.TRANSACTION_fetchUsername, data, reply, 0);
            // Rethrows an exception the stub wrote into the reply; after writeNoException it
            // returns normally.
            reply.readException();
        } finally {
            // Recycled in finally, even when transact throws, so the pooled Parcels go back;
            // neither may be touched afterwards.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Wire order: token, json, filter as an int, listener.
     */
    @Override
    public void genericRequest(String json, boolean filter, ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(json);
            // The stub treats any nonzero int as true.
            data.writeInt(filter ? 1 : 0);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(IapServiceStub.TRANSACTION_genericRequest, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * json is written before body; swapping the two writes would have the stub read the request
     * text as the body.
     */
    @Override
    public void genericPut(String json, String body, ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(json);
            data.writeString(body);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(IapServiceStub.TRANSACTION_genericPut, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Laid out exactly like genericPut; only the transaction code tells the stub to run
     * genericPutObject.
     */
    @Override
    public void genericPutObject(String json, String body, ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(json);
            data.writeString(body);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(IapServiceStub.TRANSACTION_genericPutObject, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same layout as genericPut: a body is sent even for a delete.
     */
    @Override
    public void genericDelete(String json, String body, ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(json);
            data.writeString(body);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(IapServiceStub.TRANSACTION_genericDelete, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Carries only the listener after the token.
     */
    @Override
    public void registerConsole(ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(IapServiceStub.TRANSACTION_registerConsole, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Wire order: token, marker and userInfo fields, saveCreditCard as 1 or 0, listener.
     */
    @Override
    public void registerConsoleWithInfo(UserInfo userInfo, boolean saveCreditCard, ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            writeParcelable(data, userInfo);
            data.writeInt(saveCreditCard ? 1 : 0);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(IapServiceStub.TRANSACTION_registerConsoleWithInfo, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * A null userInfo becomes a lone 0 marker through writeParcelable.
     */
    @Override
    public void updateUserInfo(UserInfo userInfo, ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            writeParcelable(data, userInfo);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(IapServiceStub.TRANSACTION_updateUserInfo, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * No arguments besides the listener; the user arrives through it.
     */
    @Override
    public void getCachedUserInfo(ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(IapServiceStub.TRANSACTION_getCachedUserInfo, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same shape as getCachedUserInfo; only the transaction code differs.
     */
    @Override
    public void getDeveloperApps(ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(IapServiceStub.TRANSACTION_getDeveloperApps, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void resendEmail(String email, ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(email);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(IapServiceStub.TRANSACTION_resendEmail, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void getSystemMessage(String id, ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(id);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(IapServiceStub.TRANSACTION_getSystemMessage, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void getLauncherReceipts(String gamerId, ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(gamerId);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(IapServiceStub.TRANSACTION_getLauncherReceipts, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Each object gets its own marker, so either may be null alone. Example: a null product with a
     * set purchasable writes gamerUuid, 0, 1, the purchasable's fields, then the binder.
     */
    @Override
    public void launcherPurchase(String gamerUuid, Product product, Purchasable purchasable, ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(gamerUuid);
            writeParcelable(data, product);
            writeParcelable(data, purchasable);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(IapServiceStub.TRANSACTION_launcherPurchase, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Like launcherPurchase without a product: token, developerId, marker and purchasable,
     * listener.
     */
    @Override
    public void developerPurchase(String developerId, Purchasable purchasable, ResultListener callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(developerId);
            writeParcelable(data, purchasable);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(IapServiceStub.TRANSACTION_developerPurchase, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
