/*
 * Declares the user-service Binder interface; UserServiceProxy implements it for callers and
 * UserServiceBinder for the service.
 */
package tv.zalvetra.console.internal;

// Binder contract of the outside service tv.zalvetra/tv.zalvetra.console.service.user.UserService.
import android.os.IInterface;
import android.os.RemoteException;


/**
 * The user service: account creation, payment card, vouchers and log upload. Each call answers
 * once through its ResultListener: addAccount, addCreditCard and uploadLogs with no payload,
 * redeemVoucher / redeemVoucherWithPurchase with a String, getCreditCardInfo with the
 * CreditCardInfo. addCreditCard's seven strings arrive in the order the card form passes them
 * (name, card type, number, security code, month, year, postal code).
 */
public interface UserServiceStub extends IInterface {
    /**
     * Token written by UserServiceProxy and enforced by UserServiceBinder, so both must use this
     * exact string.
     */
    String DESCRIPTOR = "tv.zalvetra.console.internal.IUserService";

    void addAccount(ResultListener callback) throws RemoteException;

    void addCreditCard(String cardNumber, String expiryMonth, String expiryYear, String cvv, String firstName, String lastName, String postalCode, ResultListener callback) throws RemoteException;

    void redeemVoucher(String voucher, ResultListener callback) throws RemoteException;

    void redeemVoucherWithPurchase(String voucher, ResultListener callback) throws RemoteException;

    void getCreditCardInfo(ResultListener callback) throws RemoteException;

    void uploadLogs(ResultListener callback) throws RemoteException;
}
