/*
 * Asks the purchase service for its cached user info. The reply comes back as a list through
 * UserInfoListCallback, unlike the single UserInfoResultCallback that the registration requests
 * use.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.internal.UserInfoListCallback;

class CachedUserInfoRequest extends RemoteCallRunnable {
	
	final PurchaseServiceConnection connection;
	
	public CachedUserInfoRequest(PurchaseServiceConnection connection, ResultCallback callback) {
		super(callback, "requesting cached UserInfo");
		this.connection = connection;
	}

	@Override
	void perform() throws RemoteException {
		connection.service.getCachedUserInfo(new UserInfoListCallback(callback));
	}

}
