/*
 * Sends a JSON body and options to the purchase service's genericPutObject call, as strings.
 * GenericResultCallback relays the result to the caller.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import org.json.JSONObject;

import tv.zalvetra.console.internal.GenericResultCallback;

class PutObjectRequest extends RemoteCallRunnable {
	
	final PurchaseServiceConnection connection;
	private String json;
	private String options;
	
	public PutObjectRequest(PurchaseServiceConnection connection, JSONObject json, JSONObject options, ResultCallback callback) {
		super(callback, "generic put request");
		this.connection = connection;
		// Both objects are turned into strings when the request is built, and a null argument
		// throws NullPointerException here.
		this.json = json.toString();
		this.options = options.toString();
	}

	@Override
	void perform() throws RemoteException {
		connection.service.genericPutObject(json, options, new GenericResultCallback(callback));
	}

}
