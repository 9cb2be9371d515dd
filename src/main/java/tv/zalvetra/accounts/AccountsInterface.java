package tv.zalvetra.accounts;

import android.os.IInterface;
import android.os.RemoteException;

// Binder contract of the outside service tv.zalvetra/tv.zalvetra.accountmanager.AccountService.
/**
 * Binder interface for the parental controls of an account; every call can throw RemoteException
 * when the remote process fails. The first argument names the account ("" for the current one).
 * <ul>
 * <li>setAccountValue(account, pin): sets the parental-control PIN (null clears it);</li>
 * <li>hasAccountValue(account): whether a PIN is set;</li>
 * <li>setAccountName(account, label): sets the age gate, a content-rating label (null clears it);</li>
 * <li>getAccountValue(account): the age gate's content-rating label, or null.</li>
 * </ul>
 */
public interface AccountsInterface extends IInterface {
    void setAccountValue(java.lang.String key, java.lang.String value) throws RemoteException;

    boolean hasAccountValue(java.lang.String key) throws RemoteException;

    java.lang.String getAccountValue(java.lang.String key) throws RemoteException;

    void setAccountName(java.lang.String name, java.lang.String status) throws RemoteException;
}
