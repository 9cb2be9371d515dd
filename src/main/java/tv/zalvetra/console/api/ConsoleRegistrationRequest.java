/*
 * Registers the console with the purchase service when perform runs, sending no data of its own.
 * The outcome returns to the caller's callback through a UserInfoResultCallback wrapper.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.internal.UserInfoResultCallback;

class ConsoleRegistrationRequest extends RemoteCallRunnable {
	
	final PurchaseServiceConnection connection;
	
	public ConsoleRegistrationRequest(PurchaseServiceConnection connection, ResultCallback callback) {
		super(callback, "registering console");
		this.connection = connection;
	}

	@Override
	void perform() throws RemoteException {
		connection.service.registerConsole(new UserInfoResultCallback(callback));
	}

}
