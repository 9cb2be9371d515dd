package tv.zalvetra.console.launcher.store;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.store.adapter.DetailsInfo;
import tv.zalvetra.console.util.MiscUtil;

/**
 * A BuyNowHelper for bundles, which requests the bundle's
 * details page before purchasing.
 */
public class BundleBuyNowHelper extends BuyNowHelper {
	private String purchaseUrl;
	private String pageName;
	
	DetailsInfo bundle;
	BuyNowKey purchaseKey;
	
	/**
	 * Creates a BundleBuyNowHelper for the given bundle.
	 * @param context The Context passed to the BuyNowHelper. 
	 * @param desc The bundle's description; must have a purchase URL.
	 * @param listener The BundleBuyNowHelper's data listener.
	 */
	public BundleBuyNowHelper(final Context context, final AppDescription desc, 
			final BuyNowDataListener listener) {
		super(context, desc, listener);
		
		// Checked after super because Java requires the super call first; the base class has
		// already seen desc.
		if (!desc.isBundle()) {
			throw new IllegalArgumentException("AppDescription must be a bundle");
		}
		
		if (desc.getBundleInfo().purchaseUrl == null) {
			throw new IllegalArgumentException("Bundle must have a valid purchase URL");
		}
		
		this.pageName = desc.getPackageName();
		this.purchaseUrl = desc.getBundleInfo().purchaseUrl;
		
		// The key comes from the purchase URL, so helpers for the same bundle share one BuyNowData
		// entry.
		purchaseKey = getKey();
	}
	
	@Override
	public BuyNowKey getKey() {		
		// A URL with "?developer=d&product=p" gives BuyNowKey(d, p); a missing parameter gives
		// null.
		Uri details = Uri.parse(purchaseUrl);
		String product = details.getQueryParameter("product");
		String developer = details.getQueryParameter("developer");
		
		return new BuyNowKey(developer, product);
	}

	@Override
	protected void load() {
		start();
	}
	
	private void start() {
		DetailsInfoCallback callback = new DetailsInfoCallback(this, purchaseKey);
		queueDetailsCallback(callback);
	}
	
	private void queueDetailsCallback(final DetailsInfoCallback callback) {
    	JSONObject json;
    	
		synchronized (lock) {
			BuyNowData data = getBuyNowData(purchaseKey);
			
			// Cached data is used only when no request is pending and the details are already
			// held.
			if (!data.pending && bundle != null) {
				if (debugLogging) {
					Log.d("BundleBuyNowHelper", "Using cached data for: " + 
							purchaseUrl);
				}
				
				// Return previously acquired data.
				listener.onBuyNowData(data.purchasable, data.priceText);
				
				return;
			}
			
			data.pendingListeners.add(this);
			
			// Stored back so other helpers for this key can see the queued listener.
			storeBuyNowData(purchaseKey, data);
			
			if (debugLogging) {
				Log.d("BundleBuyNowHelper", "Queueing callback for: " + 
						purchaseUrl + ", queue size: " + 
						data.pendingListeners.size());
			}
			
			// Only the first queued helper sends the request, so each key gets one request.
			if (data.pendingListeners.size() > 1) {
				// Someone else has already done the requesting.
				return;
			}
			
	    	json = new JSONObject();
	    	try {
	    		json.put("path", "/api/v1/details");
	    		json.put("page", pageName);
	    	} catch (JSONException exc) {
	    		Log.e("BundleBuyNowHelper", "Error creating details JSON", exc);
				// On failure every queued listener is told that no data is coming.
				onBuyNowKey(purchaseKey);
	    		return;
	    	}
			
			// The request is issued while still holding the lock.
			PurchaseServiceConnection.getInstance(context).requestPurchases(json, callback);
		}
	}
	
	@Override
	public void onBuyNowResponse(final String developerUuid) {
		MiscUtil.logDebug("BundleBuyNowHelper", "Requesting bundle purchase from " + 
				developerUuid);
		
		// Without details, they are fetched first and the purchase follows up with this
		// developerUuid.
		if (bundle == null) {
			queueDetailsCallback(new DetailsInfoFollowUpCallback(this, purchaseKey, developerUuid));
		} else if (bundle.bundle == null) {
			Log.wtf("BundleBuyNowHelper", "BundleBuyNowHelper is attempting to purchase a " + 
					"non-bundle.");
		} else {
			Uri details = Uri.parse(purchaseUrl);
			String developer = details.getQueryParameter("developer");
			String product = details.getQueryParameter("product");
			
			purchaseStore.buyProductById(developer, product, 
					new BundleBuyNowCallback(this, developer, product, developerUuid));
		}
	}
	
	/**
	 * If either the effects of a queueDetailsCallback are pending or the data has 
	 * been successfully recovered, returns {@code true}.
	 */
	@Override
	public boolean isPurchasable() {
		BuyNowData data = getBuyNowData(purchaseKey);
		// A pending request counts as purchasable while data is loading.
		return data.purchasable || data.pending;
	}
	
	@Override
	protected void onBuyNowKey(final BuyNowKey key) {
		// Every queued helper is told not purchasable, then the queue is emptied.
		synchronized (lock) {
			// If there was a problem getting bundle data, notify
			// listeners that no data is coming.
			BuyNowData data = getBuyNowData(key);
			
			for (BuyNowHelper pendingHelper : data.pendingListeners) {
				if (pendingHelper.listener != null) {
					pendingHelper.listener.onBuyNowData(false, null);
				}
			}
			
			data.pendingListeners.clear();
			
			notifyAndRemove(key);
		}
	}
}
