/*
 * Buy-now helper for a single product of an app. It caches buy-now data under a key of package
 * name and product id, and shares one receipt query among all helpers waiting on the same key. It
 * also starts purchases on request.
 */
package tv.zalvetra.console.launcher.store;

import android.content.Context;
import android.util.Log;

import java.util.Set;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.metrics.MetricsLogger;

public class ProductBuyNowHelper extends BuyNowHelper {
    Product product;

    BuyNowKey cacheKey;

    String packageName;

    public ProductBuyNowHelper(Context context, AppDescription description, Product product, BuyNowDataListener listener) {
        super(context, description, listener);
        // Try the description if one isn't passed in
        this.product = (product == null) ? description.getProduct() : product;
        this.packageName = description.getPackageName();
        if (this.product == null) {
            Log.w("ProductBuyNowHelper", "Null product passed in for: " + packageName);
        }
        // Computed after product and packageName are set, since getKey reads both. A null product
        // gives a null identifier in the key.
        this.cacheKey = getKey();
    }

    @Override
    public BuyNowKey getKey() {
        return new BuyNowKey(packageName, (product != null) ? product.getIdentifier() : null);
    }

    @Override
    protected void load() {
        start();
    }

    private void start() {
        synchronized (lock) {
            BuyNowData data = BuyNowHelper.getBuyNowData(cacheKey);
            if (!data.pending) {
                if (debugLogging) {
                    Log.d("ProductBuyNowHelper", "Using cached data for: " + packageName);
                }
                // Settled data answers the listener at once with the cached flag and price, with
                // no network call.
                listener.onBuyNowData(data.purchasable, data.priceText);
            } else {
                data.pendingListeners.add(this);
                BuyNowHelper.storeBuyNowData(cacheKey, data);
                if (debugLogging) {
                    Log.d("ProductBuyNowHelper", "Queueing callback for: " + packageName + ", queue size: " + data.pendingListeners.size());
                }
                // Only the first waiter starts the query. For example, a second helper on the same
                // key makes the size 2 and just waits for the result.
                if (data.pendingListeners.size() <= 1) {
                    purchaseStore.fetchPurchases(packageName, new BuyNowReceiptCallback(this));
                }
            }
        }
    }

    @Override
    public void onBuyNowResponse(String invocationSource) {
        // Without a product, no metric is logged and no purchase is started.
        if (product != null) {
            Log.d("ProductBuyNowHelper", "Requesting purchase of app");
            startPurchase(description, invocationSource);
        }
    }

    private void startPurchase(AppDescription description, String invocationSource) {
        MetricsLogger.logMetric(context, "buy_now_invocation_source", "package", description.getPackageName(), "buy_invocation_source", invocationSource);
        purchaseStore.buyProduct(packageName, product, new BuyNowPurchaseCallback(this, description, invocationSource));
    }

    @Override
    protected void onBuyNowKey(BuyNowKey key) {
        synchronized (lock) {
            BuyNowData data = BuyNowHelper.getBuyNowData(key);
            // Under the lock, every waiting helper's listener is told nothing is purchasable, then
            // the queue is cleared before notifyAndRemove runs for the key.
            for (BuyNowHelper holder : (Set<BuyNowHelper>) data.pendingListeners) {
                if (holder.listener != null) {
                    holder.listener.onBuyNowData(false, null);
                }
            }
            data.pendingListeners.clear();
            notifyAndRemove(key);
        }
    }

    @Override
    public boolean isPurchasable() {
        // Checks the description's product, not the product field, so a product passed in alone
        // does not make this true.
        return getBuyNowData(cacheKey).purchasable && (description.getProduct() != null);
    }
}
