/*
 * Sends a changed UserInfo to the purchase service's updateUserInfo call. The reply reaches the
 * caller's callback through UserInfoResultCallback.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.internal.UserInfoResultCallback;

class UserInfoUpdateRequest extends RemoteCallRunnable {
	
	final PurchaseServiceConnection connection;
	private UserInfo userInfo;
	
	public UserInfoUpdateRequest(PurchaseServiceConnection connection, UserInfo userInfo, ResultCallback callback) {
		super(callback, "requesting UserInfo update");
		this.connection = connection;
		this.userInfo = userInfo;
	}

	@Override
	void perform() throws RemoteException {
		connection.service.updateUserInfo(userInfo, new UserInfoResultCallback(callback));
	}

}
