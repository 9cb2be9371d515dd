/*
 * Handles the result of a purchase started from a product helper. On success it tells the helper's
 * listener the item is no longer purchasable and marks the cached entry the same way. It also
 * starts a download for a premium app that is not installed and logs a metric. Failure and cancel
 * are only logged.
 */
package tv.zalvetra.console.launcher.store;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.util.DownloadApkTask;
import tv.zalvetra.metrics.MetricsLogger;

class BuyNowPurchaseCallback implements ResultCallback {
    final ProductBuyNowHelper helper;
    final AppDescription description;
    final String buyInvocationSource;
    
    BuyNowPurchaseCallback(ProductBuyNowHelper helper, AppDescription description, String buyInvocationSource) {
        this.helper = helper;
        this.description = description;
        this.buyInvocationSource = buyInvocationSource;
    }

    @Override
    public void onSuccess(Object resultObj) {
        // The result is expected to be the purchased identifier, as a String.
        String identifier = (String) resultObj;
        handlePurchaseSuccess(identifier);
    }

    public void handlePurchaseSuccess(String identifier) {
        if (helper.listener != null) {
            helper.listener.onBuyNowData(false, null);
        }
        
        // Reads a copy of the entry, clears purchasable and writes it back, so later helpers for
        // this key see the item as bought. The pending flag is left as it was.
        BuyNowData data = BuyNowHelper.getBuyNowData(helper.cacheKey);
        data.purchasable = false;
        BuyNowHelper.storeBuyNowData(helper.cacheKey, data);
        
        // The helper's context must be an Activity on this path, because the download call casts
        // it.
        if (description.isPremium() && (description.getInstalledPackage(helper.context) == null)) {
            if (BuyNowHelper.debugLogging) {
                Log.d("ProductBuyNowHelper", "premium purchase auto download initiated");
            }
            // The source passed on is the invocation source with a premium_purchase_auto_dl suffix
            // added.
            DownloadApkTask.downloadApp(description, description.getLatestVersionUuid(), (Activity)helper.context, false, null, buyInvocationSource + "-premium_purchase_auto_dl");
        }
        
        if (BuyNowHelper.debugLogging) {
            Log.d("ProductBuyNowHelper", "purchase success");
        }
        
        MetricsLogger.logMetric(helper.context, "buy_now_purchased", "package", description.getPackageName(), "buy_invocation_source", buyInvocationSource);
    }

    @Override
    public void onError(int code, String msg, Bundle bundle) {
        Log.e("ProductBuyNowHelper", "purchase failure: " + code + " message: " + msg);
    }

    @Override
    public void onComplete() {
        // onComplete without a success is treated as a cancel and is only logged.
        Log.d("ProductBuyNowHelper", "purchase cancelled");
    }
}
