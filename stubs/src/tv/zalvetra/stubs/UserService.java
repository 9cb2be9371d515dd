// Stand-in for the framework app's UserService (tv.zalvetra/tv.zalvetra.console.service.user.UserService): sign-in checks the console's account; cards and vouchers are refused.
package tv.zalvetra.stubs;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import tv.zalvetra.console.api.CreditCardInfo;
import tv.zalvetra.console.internal.ResultListener;
import tv.zalvetra.console.internal.UserServiceBinder;

/** Answers later on the main thread: an empty wallet with no card on file. Error codes: 401 no account, 402 card or voucher refused. */
public class UserService extends UserServiceBinder {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int logUploads;
    /** When not 0, sign-in answers this error code (2001 invalid login, 2010 email not confirmed). */
    public int signInError;
    /** The last voucher code sent. */
    public volatile String lastVoucher;

    public UserService(Context context) {
        this.context = context.getApplicationContext();
    }

    private void answer(final ResultListener cb, final int code, final String message) {
        answer(cb, code, message, new Bundle());
    }

    private void answer(final ResultListener cb, final int code, final String message, final Bundle result) {
        main.post(new Runnable() {
            public void run() {
                try {
                    if (code == 0) {
                        cb.onSuccess(result);
                    } else {
                        cb.onError(code, message, new Bundle());
                    }
                } catch (RemoteException e) {
                    // the caller is gone
                }
            }
        });
    }

    @Override
    public void addAccount(ResultListener cb) {
        boolean signedIn = AccountManager.get(context).getAccountsByType("tv.zalvetra.account.v1").length > 0;
        if (signInError != 0) {
            answer(cb, signInError, "Sign-in refused");
            return;
        }
        answer(cb, signedIn ? 0 : 401, "No account on this console");
    }

    @Override
    public void addCreditCard(String a, String b, String c, String d, String e, String f, String g, ResultListener cb) {
        answer(cb, 402, "Card refused");
    }

    @Override
    public void redeemVoucher(String voucher, ResultListener cb) {
        lastVoucher = voucher;
        answer(cb, 402, "Voucher not valid");
    }

    @Override
    public void redeemVoucherWithPurchase(String voucher, ResultListener cb) {
        lastVoucher = voucher;
        answer(cb, 402, "Voucher not valid");
    }

    @Override
    public void getCreditCardInfo(ResultListener cb) {
        Bundle wallet = new Bundle();
        wallet.putParcelable(ResultListener.KEY_RESULT, new CreditCardInfo(0, null, null, null, null, false));
        answer(cb, 0, null, wallet);
    }

    @Override
    public void uploadLogs(ResultListener cb) {
        synchronized (this) {
            logUploads++;
        }
        answer(cb, 0, null);
    }

    public synchronized int logUploads() {
        return logUploads;
    }
}
