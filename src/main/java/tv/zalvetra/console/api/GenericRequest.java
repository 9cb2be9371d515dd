/*
 * Sends a JSON body and a boolean to the purchase service's genericRequest call.
 * GenericResultCallback relays the result to the caller.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import org.json.JSONObject;

import tv.zalvetra.console.internal.GenericResultCallback;

class GenericRequest extends RemoteCallRunnable {
	
	final PurchaseServiceConnection connection;
	private String json;
	private boolean flag;
	
	public GenericRequest(PurchaseServiceConnection connection, JSONObject json, boolean flag, ResultCallback callback) {
		super(callback, "generic request");
		this.connection = connection;
		// The JSON is serialised at construction, so changes made to the object afterwards are not
		// sent.
		this.json = json.toString();
		this.flag = flag;
	}

	@Override
	void perform() throws RemoteException {
		connection.service.genericRequest(json, flag, new GenericResultCallback(callback));
	}

}
