package tv.zalvetra.accounts;

import android.os.IInterface;
import android.os.RemoteException;

// Binder contract of the outside service tv.zalvetra/tv.zalvetra.accountmanager.AccountService.
/**
 * Binder interface for the parental controls of an account; every call can throw RemoteException
 * when the remote process fails. The current account's values by key: the parental-control PIN
 * under "pin", the age gate (a content-rating label) under "".
 * <ul>
 * <li>setAccountValue(key, value): sets the value (null clears it);</li>
 * <li>hasAccountValue(key): whether a value is set;</li>
 * <li>setAccountName(key, value): sets the value, as setAccountValue does;</li>
 * <li>getAccountValue(key): the value, or null.</li>
 * </ul>
 */
public interface AccountsInterface extends IInterface {
    void setAccountValue(java.lang.String key, java.lang.String value) throws RemoteException;

    boolean hasAccountValue(java.lang.String key) throws RemoteException;

    java.lang.String getAccountValue(java.lang.String key) throws RemoteException;

    void setAccountName(java.lang.String name, java.lang.String status) throws RemoteException;
}
