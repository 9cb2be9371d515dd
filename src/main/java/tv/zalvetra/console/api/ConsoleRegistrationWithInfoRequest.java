/*
 * Works like ConsoleRegistrationRequest but also sends a UserInfo and a boolean to
 * registerConsoleWithInfo. The result is wrapped in UserInfoResultCallback for the caller's
 * callback.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.internal.UserInfoResultCallback;

class ConsoleRegistrationWithInfoRequest extends RemoteCallRunnable {
	
	final PurchaseServiceConnection connection;
	private UserInfo userInfo;
	/**
	 * Passed through unchanged as the second argument of the remote call; nothing in this class
	 * reads it.
	 */
	private boolean flag;
	
	public ConsoleRegistrationWithInfoRequest(PurchaseServiceConnection connection, UserInfo userInfo, boolean flag, ResultCallback callback) {
		super(callback, "registering console");
		this.connection = connection;
		this.userInfo = userInfo;
		this.flag = flag;
	}

	@Override
	void perform() throws RemoteException {
		connection.service.registerConsoleWithInfo(userInfo, flag, new UserInfoResultCallback(callback));
	}

}
