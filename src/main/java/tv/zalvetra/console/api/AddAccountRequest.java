/*
 * Wraps the user service's addAccount call so it can run once the connection is bound. The
 * caller's callback gets the result through a UserInfoResultCallback wrapper.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.internal.UserInfoResultCallback;

class AddAccountRequest extends RemoteCallRunnable {
	
	final UserServiceConnection connection;
	
	public AddAccountRequest(UserServiceConnection connection, ResultCallback callback) {
		super(callback, "requesting user adds account");
		this.connection = connection;
	}

	@Override
	void perform() throws RemoteException {
		connection.service.addAccount(new UserInfoResultCallback(callback));
	}

}
