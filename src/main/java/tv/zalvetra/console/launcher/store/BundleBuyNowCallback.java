/*
 * Result callback for a bundle buy-now purchase. On success it marks the cached buy-now data as
 * settled, tells the listener nothing is left to buy, starts downloading every app in the bundle
 * and records a metric. On error or completion it only asks the helper to refresh.
 */
package tv.zalvetra.console.launcher.store;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.store.adapter.DetailsInfo;
import tv.zalvetra.console.util.DownloadBundleTask;
import tv.zalvetra.metrics.MetricsLogger;

class BundleBuyNowCallback implements ResultCallback {
    final BundleBuyNowHelper helper;
    final String bundleDeveloper;
    final String bundleProduct;
    final String invocationSource;

    BundleBuyNowCallback(BundleBuyNowHelper helper, String bundleDeveloper, String bundleProduct, String invocationSource) {
        this.helper = helper;
        this.bundleDeveloper = bundleDeveloper;
        this.bundleProduct = bundleProduct;
        this.invocationSource = invocationSource;
    }

    @Override
    public void onSuccess(Object id) {
        onBundlePurchased((String) id);
    }

    public void onBundlePurchased(String id) {
        // The cached entry is rewritten under the same key, so later lookups see the bundle as
        // bought and no longer waiting on a receipt query.
        BuyNowData data = BuyNowHelper.getBuyNowData(helper.purchaseKey);
        data.purchasable = false;
        data.pending = false;
        BuyNowHelper.storeBuyNowData(helper.purchaseKey, data);
        if (helper.listener != null) {
            helper.listener.onBuyNowData(false, null);
        }
        ArrayList<AppDescription> bundleTiles = DetailsInfo.buildAppDescriptions(helper.bundle.bundle.apps);
        // The download runs on AsyncTask's thread pool executor, so it does not queue behind tasks
        // on the default serial executor.
        new DownloadBundleTask(helper.description.getPackageName(), helper.context, "BundleBuyNowHelper", helper.bundle, bundleTiles, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        if (BuyNowHelper.debugLogging) {
            Log.d("BundleBuyNowHelper", "bundle purchase success");
        }
        MetricsLogger.logMetric(helper.context, "buy_now_purchased", "bundle-developer", bundleDeveloper, "bundle-product", bundleProduct, "buy_invocation_source", invocationSource);
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle moreInfo) {
        helper.refresh();
    }

    @Override
    public void onComplete() {
        helper.refresh();
    }
}
