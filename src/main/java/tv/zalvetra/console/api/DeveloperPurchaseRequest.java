/*
 * Forwards an id and a Purchasable to the purchase service's developerPurchase call when perform
 * runs. The outcome reaches the caller's callback through GenericResultCallback.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.internal.GenericResultCallback;

class DeveloperPurchaseRequest extends RemoteCallRunnable {
	
	final PurchaseServiceConnection connection;
	/**
	 * Stored as given and sent unchanged as the first argument.
	 */
	private String id;
	private Purchasable purchasable;
	
	public DeveloperPurchaseRequest(PurchaseServiceConnection connection, String id, Purchasable purchasable, ResultCallback callback) {
		super(callback, "developer purchase");
		this.connection = connection;
		this.id = id;
		this.purchasable = purchasable;
	}

	@Override
	void perform() throws RemoteException {
		connection.service.developerPurchase(id, purchasable, new GenericResultCallback(callback));
	}

}
