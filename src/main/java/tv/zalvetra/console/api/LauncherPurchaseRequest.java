/*
 * Forwards an id, a Product and a Purchasable to the purchase service's launcherPurchase call.
 * GenericResultCallback relays the outcome to the caller's callback.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.internal.GenericResultCallback;

class LauncherPurchaseRequest extends RemoteCallRunnable {
	
	final PurchaseServiceConnection connection;
	/**
	 * All three values are final and are set once in the constructor.
	 */
	private final String id;
	private final Product product;
	private final Purchasable purchasable;

	public LauncherPurchaseRequest(PurchaseServiceConnection connection, String id, Product product, Purchasable purchasable, ResultCallback callback) {
		super(callback, "launcher purchase");
		this.connection = connection;
		this.id = id;
		this.product = product;
		this.purchasable = purchasable;
	}

	@Override
	void perform() throws RemoteException {
		connection.service.launcherPurchase(id, product, purchasable, new GenericResultCallback(callback));
	}

}
