/*
 * Requests the developer's app list from the purchase service. AppsListCallback relays the reply
 * to the caller's callback.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.internal.AppsListCallback;

class FetchDeveloperAppsRequest extends RemoteCallRunnable {
	
	final PurchaseServiceConnection connection;
	
	public FetchDeveloperAppsRequest(PurchaseServiceConnection connection, ResultCallback callback) {
		super(callback, "fetching developer apps list");
		this.connection = connection;
	}

	@Override
	void perform() throws RemoteException {
		connection.service.getDeveloperApps(new AppsListCallback(callback));
	}

}
