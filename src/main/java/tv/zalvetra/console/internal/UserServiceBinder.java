/*
 * Unmarshals user-service transactions and calls the abstract service methods a subclass
 * implements. Each case checks the token, reads the arguments in the order UserServiceProxy writes
 * them, turns the callback binder into a ResultListener, calls the method, then writes a
 * no-exception reply. The answer itself reaches the caller only later, through that callback.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;


/**
 * Service side of UserServiceStub: a service returns a subclass from onBind, and this class decodes the
 * transactions that UserServiceProxy sends. Codes count from FIRST_CALL_TRANSACTION in the interface's order.
 */
public abstract class UserServiceBinder extends Binder implements UserServiceStub {
    /**
     * Codes follow the interface's method order from FIRST_CALL_TRANSACTION; UserServiceProxy
     * sends these same constants, so inserting a method means renumbering both sides together.
     */
    static final int TRANSACTION_addAccount = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_addCreditCard = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_redeemVoucher = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_redeemVoucherWithPurchase = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_getCreditCardInfo = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_uploadLogs = IBinder.FIRST_CALL_TRANSACTION + 5;

    public UserServiceBinder() {
        // Registers this object under the descriptor, so a caller in this process gets it back
        // directly from asInterface.
        attachInterface(this, DESCRIPTOR);
    }

    /** The local object for a binder of this process, else a proxy. */
    public static UserServiceStub asInterface(IBinder obj) {
        // A null binder gives null rather than a proxy around nothing.
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin instanceof UserServiceStub) {
            return (UserServiceStub) iin;
        }
        // Wraps a binder from another process, so every call is marshalled.
        return new UserServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TRANSACTION_addAccount: {
                // Throws if the caller's token does not match, before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                // The callback binder becomes the local listener when it lives in this process and
                // a ResultListenerProxy otherwise; a null binder reaches addAccount as null.
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                addAccount(callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_addCreditCard: {
                data.enforceInterface(DESCRIPTOR);
                // The seven strings must be read in exactly the order the proxy writes them;
                // changing the order on only one side shifts every value into the wrong parameter.
                String cardNumber = data.readString();
                String expiryMonth = data.readString();
                String expiryYear = data.readString();
                String cvv = data.readString();
                String firstName = data.readString();
                String lastName = data.readString();
                String postalCode = data.readString();
                // The callback binder comes last because the proxy writes it after the seven
                // strings.
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                // The method runs on the binder thread while the caller waits; whatever it sends
                // through the callback arrives separately from this reply.
                addCreditCard(cardNumber, expiryMonth, expiryYear, cvv, firstName, lastName, postalCode, callback);
                // The reply carries only the no-exception marker, never the result.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_redeemVoucher: {
                data.enforceInterface(DESCRIPTOR);
                // The voucher string precedes the callback binder, matching the proxy.
                String voucher = data.readString();
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                redeemVoucher(voucher, callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_redeemVoucherWithPurchase: {
                data.enforceInterface(DESCRIPTOR);
                // Same layout as redeemVoucher; only the transaction code tells the two requests
                // apart.
                String voucher = data.readString();
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                redeemVoucherWithPurchase(voucher, callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getCreditCardInfo: {
                data.enforceInterface(DESCRIPTOR);
                // The request carries nothing but the callback; the card data comes back through
                // it.
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                getCreditCardInfo(callback);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_uploadLogs: {
                data.enforceInterface(DESCRIPTOR);
                // As with getCreditCardInfo, the callback is the only argument.
                ResultListener callback = ResultListenerStub.asInterface(data.readStrongBinder());
                uploadLogs(callback);
                reply.writeNoException();
                return true;
            }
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
