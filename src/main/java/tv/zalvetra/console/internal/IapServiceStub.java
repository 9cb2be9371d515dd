/*
 * Decodes each incoming transaction into a call on the abstract IapService methods that a subclass
 * supplies. Every case checks the interface token, reads the arguments in the order
 * IapServiceProxy wrote them, and wraps the listener binder with ResultListenerStub.asInterface.
 * It then calls the method and writes an empty success reply. Because the constructor attaches
 * this object under DESCRIPTOR, callers in the same process get it back from asInterface and call
 * the methods directly, never reaching onTransact.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.api.UserInfo;

/**
 * Service side of IapService: a service returns a subclass from onBind, and this class decodes the
 * transactions that IapServiceProxy sends. Codes count from FIRST_CALL_TRANSACTION in the interface's order.
 */
public abstract class IapServiceStub extends Binder implements IapService {
    /**
     * These codes are shared with IapServiceProxy; inserting or reordering a line shifts every
     * later code and sends calls to the wrong method. Example: with FIRST_CALL_TRANSACTION equal
     * to 1, fetchUsername is 1 and genericRequest is 2.
     */
    static final int TRANSACTION_fetchUsername = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_genericRequest = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_genericPut = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_genericPutObject = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_genericDelete = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_registerConsole = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_registerConsoleWithInfo = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_updateUserInfo = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_getCachedUserInfo = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_getDeveloperApps = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_resendEmail = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_getSystemMessage = IBinder.FIRST_CALL_TRANSACTION + 11;
    static final int TRANSACTION_getLauncherReceipts = IBinder.FIRST_CALL_TRANSACTION + 12;
    static final int TRANSACTION_launcherPurchase = IBinder.FIRST_CALL_TRANSACTION + 13;
    /**
     * The highest code, 15; anything above it falls to the default branch.
     */
    static final int TRANSACTION_developerPurchase = IBinder.FIRST_CALL_TRANSACTION + 14;

    public IapServiceStub() {
        // Registers this object under DESCRIPTOR so queryLocalInterface finds it; without it,
        // in-process callers would go through a proxy and parceling.
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Each case returns true once handled; unknown codes go to Binder.onTransact.
        switch (code) {
            case TRANSACTION_fetchUsername: {
                // Throws SecurityException before any argument is read if the caller wrote another
                // token, so a misaddressed transaction never reaches the method.
                data.enforceInterface(DESCRIPTOR);
                String username = data.readString();
                // The listener arrives as a raw binder and must be wrapped before the method can
                // call it.
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                fetchUsername(username, callback);
                // Reached only if the method returned normally; an exception it throws leaves this
                // case before the success marker is written.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_genericRequest: {
                data.enforceInterface(DESCRIPTOR);
                String json = data.readString();
                // Any nonzero int counts as true, matching the proxy's 1 or 0.
                boolean filter = data.readInt() != 0;
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                genericRequest(json, filter, callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_genericPut: {
                data.enforceInterface(DESCRIPTOR);
                String json = data.readString();
                // Read after json, in the order genericPut writes them.
                String body = data.readString();
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                genericPut(json, body, callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_genericPutObject: {
                data.enforceInterface(DESCRIPTOR);
                String json = data.readString();
                String body = data.readString();
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                // Same layout as genericPut; only the code decides which method runs.
                genericPutObject(json, body, callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_genericDelete: {
                data.enforceInterface(DESCRIPTOR);
                String json = data.readString();
                String body = data.readString();
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                genericDelete(json, body, callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_registerConsole: {
                data.enforceInterface(DESCRIPTOR);
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                registerConsole(callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_registerConsoleWithInfo: {
                data.enforceInterface(DESCRIPTOR);
                // The marker is read first and CREATOR runs only on nonzero, else userInfo is
                // null; reading in another order would misalign every later value, including the
                // listener binder.
                UserInfo userInfo = data.readInt() != 0 ? UserInfo.CREATOR.createFromParcel(data) : null;
                // Read only after userInfo's fields are fully consumed.
                boolean saveCreditCard = data.readInt() != 0;
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                registerConsoleWithInfo(userInfo, saveCreditCard, callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_updateUserInfo: {
                data.enforceInterface(DESCRIPTOR);
                // Same marker rule as registerConsoleWithInfo.
                UserInfo userInfo = data.readInt() != 0 ? UserInfo.CREATOR.createFromParcel(data) : null;
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                updateUserInfo(userInfo, callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getCachedUserInfo: {
                data.enforceInterface(DESCRIPTOR);
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                // The user is answered through callback, so nothing beyond the success marker goes
                // into reply.
                getCachedUserInfo(callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getDeveloperApps: {
                data.enforceInterface(DESCRIPTOR);
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                getDeveloperApps(callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_resendEmail: {
                data.enforceInterface(DESCRIPTOR);
                String email = data.readString();
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                resendEmail(email, callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getSystemMessage: {
                data.enforceInterface(DESCRIPTOR);
                String id = data.readString();
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                getSystemMessage(id, callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getLauncherReceipts: {
                data.enforceInterface(DESCRIPTOR);
                String gamerId = data.readString();
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                getLauncherReceipts(gamerId, callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_launcherPurchase: {
                data.enforceInterface(DESCRIPTOR);
                String gamerUuid = data.readString();
                // product's fields must be consumed in full before purchasable's marker is read;
                // each object has its own marker, so either may be null.
                Product product = data.readInt() != 0 ? Product.CREATOR.createFromParcel(data) : null;
                // The CREATOR's result is cast, so it must produce a Purchasable.
                Purchasable purchasable = data.readInt() != 0 ? (Purchasable) Purchasable.CREATOR.createFromParcel(data) : null;
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                launcherPurchase(gamerUuid, product, purchasable, callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_developerPurchase: {
                data.enforceInterface(DESCRIPTOR);
                String developerId = data.readString();
                // Same marker rule as in launcherPurchase, with no product before it.
                Purchasable purchasable = data.readInt() != 0 ? (Purchasable) Purchasable.CREATOR.createFromParcel(data) : null;
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                developerPurchase(developerId, purchasable, callback);
                reply.writeNoException();
                return true;
            }
            // Answers the framework's descriptor query with DESCRIPTOR; this request carries no
            // token, so none is checked.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                // Binder.onTransact handles the framework's own codes and returns false for the
                // rest.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
