/*
 * Dispatches incoming Binder transactions to the AccountsInterface methods a subclass implements,
 * and turns a raw IBinder into an AccountsInterface for callers. Each known code checks the
 * interface token, reads its string arguments in the order the caller wrote them, calls the
 * method, then writes a no-exception marker followed by any result. asInterface hands back the
 * local object when the binder lives in this process and otherwise wraps it in an AccountsProxy.
 */
package tv.zalvetra.accounts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AccountsStub extends Binder implements AccountsInterface {
    private static final java.lang.String DESCRIPTOR = "tv.zalvetra.accounts.IAccountsInterface";
    static final int TRANSACTION_getAccountValue = 4;
    static final int TRANSACTION_hasAccountValue = 2;
    static final int TRANSACTION_setAccountName = 3;
    static final int TRANSACTION_setAccountValue = 1;

    public AccountsStub() {
        // Registering under the descriptor lets asInterface in the same process find this object.
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public static AccountsInterface asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // queryLocalInterface finds nothing for a binder owned by another process, so that case
        // gets the AccountsProxy wrapper instead of a cast.
        if (iin == null || !(iin instanceof AccountsInterface)) {
            return new AccountsProxy(obj);
        }
        return (AccountsInterface) iin;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean _result;
        switch (code) {
            case TRANSACTION_setAccountValue /*1*/:
                // The token is checked before any argument is read, so a parcel written for
                // another interface is rejected.
                data.enforceInterface(DESCRIPTOR);
                // Arguments come off the parcel in write order, key first and value second, so the
                // sender must write them in that same order.
                setAccountValue(data.readString(), data.readString());
                reply.writeNoException();
                _result = true;
                break;
            case TRANSACTION_hasAccountValue /*2*/:
                data.enforceInterface(DESCRIPTOR);
                boolean _result2 = hasAccountValue(data.readString());
                reply.writeNoException();
                // The boolean travels as an int, 1 for true and 0 for false.
                reply.writeInt(_result2 ? 1 : 0);
                _result = true;
                break;
            case TRANSACTION_setAccountName /*3*/:
                data.enforceInterface(DESCRIPTOR);
                setAccountName(data.readString(), data.readString());
                reply.writeNoException();
                _result = true;
                break;
            case TRANSACTION_getAccountValue /*4*/:
                data.enforceInterface(DESCRIPTOR);
                String _result3 = getAccountValue(data.readString());
                reply.writeNoException();
                reply.writeString(_result3);
                _result = true;
                break;
            // This code skips the token check and answers only with the descriptor string.
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                _result = true;
                break;
            default:
                // Unknown codes fall through to Binder's own handling, which decides the return
                // value.
                _result = super.onTransact(code, data, reply, flags);
                break;
        }
        return _result;
    }
}
