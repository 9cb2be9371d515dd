/*
 * Redeems a voucher through the user service. The flag picks between redeemVoucherWithPurchase and
 * plain redeemVoucher, and both report through GenericResultCallback.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.internal.GenericResultCallback;

class RedeemVoucherRequest extends RemoteCallRunnable {
	
	final String voucher;
	final boolean flag;
	final UserServiceConnection connection;
	
	public RedeemVoucherRequest(UserServiceConnection connection, String voucher, ResultCallback callback, boolean flag) {
		super(callback, "requesting redeem voucher");
		this.voucher = voucher;
		this.flag = flag;
		this.connection = connection;
	}

	@Override
	void perform() throws RemoteException {
		// true calls redeemVoucherWithPurchase and false calls redeemVoucher.
		// UserServiceConnection.redeemVoucher supplies this flag from its autoVcCurrencyPurchase
		// argument.
		if (flag) {
			connection.service.redeemVoucherWithPurchase(voucher, new GenericResultCallback(callback));
		} else {
			connection.service.redeemVoucher(voucher, new GenericResultCallback(callback));
		}
	}

}
