/*
 * Passes a username string to the purchase service's fetchUsername call. The reply reaches the
 * caller's callback through the ApiResultCallback wrapper.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.internal.ApiResultCallback;

class FetchUsernameRequest extends RemoteCallRunnable {
	
	final PurchaseServiceConnection connection;
	final String username;
	
	public FetchUsernameRequest(PurchaseServiceConnection connection, String username, ResultCallback callback) {
		super(callback, "fetching username");
		this.connection = connection;
		this.username = username;
	}

	@Override
	void perform() throws RemoteException {
		connection.service.fetchUsername(username, new ApiResultCallback(callback));
	}

}
