/*
 * Sends a generic delete to the purchase service as two JSON strings, a body and options. The
 * generic result wrapper relays the outcome to the caller's callback.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import org.json.JSONObject;

import tv.zalvetra.console.internal.GenericResultCallback;

class DeleteRequest extends RemoteCallRunnable {
	
	final PurchaseServiceConnection connection;
	private String json;
	private String options;
	
	public DeleteRequest(PurchaseServiceConnection connection, JSONObject json, JSONObject options, ResultCallback callback) {
		super(callback, "generic delete request");
		this.connection = connection;
		// Both objects are turned into strings here, so later changes to the JSONObjects are not
		// sent. A null argument throws NullPointerException at this point.
		this.json = json.toString();
		this.options = options.toString();
	}

	@Override
	void perform() throws RemoteException {
		connection.service.genericDelete(json, options, new GenericResultCallback(callback));
	}

}
