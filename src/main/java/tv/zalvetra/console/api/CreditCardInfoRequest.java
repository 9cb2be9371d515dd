/*
 * Fetches the user's stored credit card info from the user service. CreditCardCallback adapts the
 * reply for the caller's callback.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.internal.CreditCardCallback;

class CreditCardInfoRequest extends RemoteCallRunnable {
	
	final UserServiceConnection connection;
	
	/**
	 * The constructor is package-private, so it is created from within this package, for example
	 * by UserServiceConnection.getCreditCardInfo.
	 */
	CreditCardInfoRequest(UserServiceConnection connection, ResultCallback callback) {
		super(callback, "requesting user credit card info");
		this.connection = connection;
	}

	@Override
	void perform() throws RemoteException {
		connection.service.getCreditCardInfo(new CreditCardCallback(callback));
	}

}
