/*
 * Turns a receipts response into the cached buy-now answer for one product helper. Under the
 * shared lock it decides purchasability, fills the entry, clears its waiting helpers, stores it
 * and then notifies those helpers. Errors and completion hand control back to the helper through
 * onBuyNowKey.
 */
package tv.zalvetra.console.launcher.store;

import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.zalvetra.console.api.Receipt;
import tv.zalvetra.console.api.ResultCallback;

class BuyNowReceiptCallback implements ResultCallback {
    final ProductBuyNowHelper helper;
    
    BuyNowReceiptCallback(ProductBuyNowHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSuccess(Object resultObj) {
        // The result is expected to be a list of Receipt.
        List<Receipt> receipts = (List<Receipt>) resultObj;
        handleReceipts(receipts);
    }

    public void handleReceipts(List<Receipt> receipts) {
        if (BuyNowHelper.debugLogging) {
            Log.d("ProductBuyNowHelper", "Got server response for: " + helper.packageName);
        }
        
        // Holding the lock keeps another response from changing the entry between the read and the
        // store.
        synchronized (BuyNowHelper.lock) {
            BuyNowData data = BuyNowHelper.getBuyNowData(helper.cacheKey);

            // A second response is still applied; it only logs a warning.
            if (!data.pending) {
                Log.w("ProductBuyNowHelper", "Response already cached!");
            }

            boolean isPurchasable = false;
                
            // No product means not purchasable. Otherwise any receipt with the same identifier
            // marks the product as bought. For product x, receipts for y and x give false, and
            // receipts for y alone give true.
            if (helper.product != null) {
                // found the product which matches this app; now see if it's in the list of receipts
                isPurchasable = true;
                for (Receipt r : receipts) {
                    if (r.getIdentifier().equals(helper.product.getIdentifier())) {
                        isPurchasable = false;
                        break;
                    }
                }
            }
            
            if (BuyNowHelper.debugLogging) {
                Log.i("ProductBuyNowHelper", "isPurchasable: " + isPurchasable);
            }
            
            data.pending = false;
            // ERROR becomes the price text when there is no product.
            data.priceText = (helper.product != null) ? helper.product.getFormattedPrice() : "ERROR";
            data.purchasable = isPurchasable;
            
            // Waiting helpers are copied out and cleared before storing, so the cached entry keeps
            // none and the set being looped over cannot change.
            Set<BuyNowHelper> temp = new HashSet<BuyNowHelper>(data.pendingListeners);
            data.pendingListeners.clear();
                
            BuyNowHelper.storeBuyNowData(helper.cacheKey, data);
                
            // Listeners are called while the lock is still held.
            for (BuyNowHelper h : temp) {
                if (h.listener != null) {
                    h.listener.onBuyNowData(data.purchasable, data.priceText);
                }
            }
        }
    }
    
    @Override
    public void onError(int code, String msg, Bundle bundle) {
        Log.i("ProductBuyNowHelper", "Failure for: " + helper.packageName + ", error: " + msg);
        // An error ends the same way as completion.
        onComplete();
    }

    @Override
    public void onComplete() {
        helper.onBuyNowKey(helper.cacheKey);
    }
}
