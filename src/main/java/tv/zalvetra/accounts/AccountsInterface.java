package tv.zalvetra.accounts;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for account key/value data; every call can throw RemoteException when the
 * remote process fails.
 */
public interface AccountsInterface extends IInterface {
    void setAccountValue(java.lang.String key, java.lang.String value) throws RemoteException;

    boolean hasAccountValue(java.lang.String key) throws RemoteException;

    java.lang.String getAccountValue(java.lang.String key) throws RemoteException;

    void setAccountName(java.lang.String name, java.lang.String status) throws RemoteException;
}
