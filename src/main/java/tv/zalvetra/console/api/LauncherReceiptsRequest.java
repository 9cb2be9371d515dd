/*
 * Requests launcher receipts for the given id from the purchase service. The generic result
 * wrapper delivers the reply to the caller's callback.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.internal.GenericResultCallback;

class LauncherReceiptsRequest extends RemoteCallRunnable {
	
	final PurchaseServiceConnection connection;
	private final String id;

	LauncherReceiptsRequest(PurchaseServiceConnection connection, String id, ResultCallback callback) {
		super(callback, "launcher receipts");
		this.connection = connection;
		this.id = id;
	}

	@Override
	void perform() throws RemoteException {
		connection.service.getLauncherReceipts(id, new GenericResultCallback(callback));
	}

}
