/*
 * Handles a bundle details response for a bundle helper. It parses the JSON into the owner's
 * DetailsInfo. Then, under the shared lock, it fills the cached entry for productKey from the
 * bundle's purchased flag, currency and price, and notifies the helpers waiting on it. A response
 * without bundle data, or an error, hands the key back to the owner through onBuyNowKey.
 */
package tv.zalvetra.console.launcher.store;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashSet;
import java.util.Set;

import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.launcher.store.adapter.DetailsInfo;

class DetailsInfoCallback extends BaseCallback {
    final BundleBuyNowHelper owner;
    BuyNowKey productKey;

    @Override
    public void onSuccess(Object resultObj) {
        String response = (String) resultObj;
        handleDetailsResponse(response);
    }
        
    public DetailsInfoCallback(BundleBuyNowHelper owner, BuyNowKey productKey) {
        super();
        this.owner = owner;
        this.productKey = productKey;
    }

    public void handleDetailsResponse(String response) {
        // Removes every literal backslash followed by r (two characters) from the text before
        // parsing.
        String temp = response.replace("\\r", "");
        JSONObject obj = JSON.parseObject(temp);
        // The owner's bundle field is replaced even when the response has no bundle data.
        owner.bundle = JSON.toJavaObject(obj, DetailsInfo.class);
        
        synchronized(BuyNowHelper.lock) {
            BuyNowData data = BuyNowHelper.getBuyNowData(productKey);

            if (owner.bundle.bundle != null) {
                // A bundle that is already purchased is reported as not purchasable.
                data.purchasable = !owner.bundle.bundle.purchased;
                data.pending = false;
                data.priceText = formatPrice(owner.bundle.bundle.currency, owner.bundle.bundle.price);
                
                // Waiting helpers are copied out and cleared before storing, so the cached entry
                // keeps none.
                Set<BuyNowHelper> temp2 = new HashSet<BuyNowHelper>(data.pendingListeners);
                data.pendingListeners.clear();
                    
                BuyNowHelper.storeBuyNowData(productKey, data);
                    
                for (BuyNowHelper h : temp2) {
                    if (h.listener != null) {
                        h.listener.onBuyNowData(data.purchasable, data.priceText);
                    }
                }
            } else {
                owner.onBuyNowKey(productKey);
            }
        }
    }
        
    @Override
    public void onError(int code, String msg, Bundle bundle) {
        synchronized (BuyNowHelper.lock) {
            owner.onBuyNowKey(productKey);
        }
    }
        
    /**
     * Without a currency code the price gets two decimals and no symbol, so 5.0 becomes 5.00 and
     * 0.5 becomes .50. With a code it uses the default locale's currency format, so USD and 5.0
     * give $5.00 in a US English locale. An unknown code makes Currency.getInstance throw.
     */
    public String formatPrice(String currencyCode, float price) {
        DecimalFormat format;
        if ((currencyCode == null) || currencyCode.isEmpty()) {
            format = new DecimalFormat("#.00");
        } else {
            format = (DecimalFormat) NumberFormat.getCurrencyInstance();
            format.setCurrency(Currency.getInstance(currencyCode));
        }
        return format.format(price);
    }
}
