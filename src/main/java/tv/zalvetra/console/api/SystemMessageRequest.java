/*
 * Requests a system message by id from the purchase service. GenericResultCallback relays the
 * reply to the caller's callback.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.internal.GenericResultCallback;

class SystemMessageRequest extends RemoteCallRunnable {

	final PurchaseServiceConnection connection;
	private String id;

	public SystemMessageRequest(PurchaseServiceConnection connection, String id, ResultCallback callback) {
		super(callback, "requesting system message");
		this.connection = connection;
		this.id = id;
	}

	@Override
	void perform() throws RemoteException {
		connection.service.getSystemMessage(id, new GenericResultCallback(callback));
	}

}
