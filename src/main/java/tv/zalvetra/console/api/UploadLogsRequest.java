/*
 * Asks the user service to upload log files. The result comes back through UserInfoResultCallback
 * to the caller.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.internal.UserInfoResultCallback;

class UploadLogsRequest extends RemoteCallRunnable {
	
	final UserServiceConnection connection;

	UploadLogsRequest(UserServiceConnection connection, ResultCallback callback) {
		super(callback, "upload log files");
		this.connection = connection;
	}

	@Override
	void perform() throws RemoteException {
		connection.service.uploadLogs(new UserInfoResultCallback(callback));
	}

}
