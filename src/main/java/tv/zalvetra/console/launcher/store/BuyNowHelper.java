/*
 * Base for helpers that find out whether an app or bundle can be bought and at what price. The
 * helpers share a static cache of BuyNowData per BuyNowKey, guarded by one lock. create picks the
 * bundle or product subclass and starts its load. Response callbacks read a copy of the entry,
 * fill it in, store it back and notify the helpers waiting on it. notifyAndRemove drops an entry
 * and tells its waiting helpers the item is not purchasable, and refresh uses it before loading
 * again.
 */
package tv.zalvetra.console.launcher.store;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.util.ConfigManager;

public abstract class BuyNowHelper {
    /**
     * Holds one shared entry per key, and all access goes through lock.
     */
    private static final Map<BuyNowKey, BuyNowData> buyNowCache = new HashMap<BuyNowKey, BuyNowData>();
    
    protected static boolean debugLogging = false;
    
    /**
     * The response callbacks also hold this lock, so reading, changing and storing an entry
     * happens as one step.
     */
    protected static final Object lock = new Object();
    
    // These members need to be available to subclasses
    protected StorePurchaseHelper purchaseStore;
    protected AppDescription description;
    protected BuyNowDataListener listener = null;
    protected Context context;
    
    static {
        // Registered once when the class loads, so the debug flag follows later config changes.
        ConfigManager.addObserver(new DebugFlagListener());
        
        debugLogging = ConfigManager.isDebug();
    }
    
    protected BuyNowHelper(Context context, AppDescription description, BuyNowDataListener listener) {
        this.context = context;
        this.description = description;
        this.listener = listener;
        purchaseStore = new StorePurchaseHelper(this.context);        
    }

    public static void clearCache() {
        synchronized(lock) {
            buyNowCache.clear();
        }
    }
    
    /**
     * Builds the key from the package name and the product identifier, which is null when there is
     * no product. It then resets that entry as notifyAndRemove does.
     */
    public static void requestBuyNow(String packageName, Product product) {
        BuyNowKey key = new BuyNowKey(packageName, ((product != null) ? product.getIdentifier() : null));
        
        notifyAndRemove(key);
    }
    
    /**
     * Waiting helpers are told false with a null price before the entry is removed. Helpers whose
     * listener was detached are skipped, and removing an absent key does nothing.
     */
    public static void notifyAndRemove(BuyNowKey key) {
        synchronized(lock) {
            BuyNowData data = buyNowCache.get(key);            
            if (data != null) {
                for (BuyNowHelper h : data.pendingListeners) {
                    if (h.listener != null) {
                        h.listener.onBuyNowData(false, null);
                    }
                }
            }
                
            buyNowCache.remove(key);
        }
    }
    
    /**
     * Never returns null: a missing key gets an empty pending entry in the cache, and the caller
     * gets a copy of it.
     */
    public static BuyNowData getBuyNowData(BuyNowKey key) {
        return getOrCreateBuyNowData(key, true);
    }
    
    private static BuyNowData getOrCreateBuyNowData(BuyNowKey key, boolean cloneResults) {
        BuyNowData result = null;
        
        synchronized(lock) {
            result = buyNowCache.get(key);
            
            if (result == null) {
                result = new BuyNowData();
                buyNowCache.put(key, result);
            }
            
            if (cloneResults) {
                result = result.copy();
            }
        }
        
        return result;
    }
    
    /**
     * Copies data into the existing entry in place, or stores a copy when there is none, so the
     * caller's object never becomes the cached one.
     */
    public static void storeBuyNowData(BuyNowKey key, BuyNowData data) {
        synchronized(lock) {
            BuyNowData cached = buyNowCache.get(key);
            
            if (cached != null) {
                cached.copyFrom(data);
            } else {
                buyNowCache.put(key, data.copy());
            }
        }
    }
    
    public static BuyNowHelper create(Context context, AppDescription description, BuyNowDataListener listener) {
        return create(context, description, (Product)null, listener);
    }        
    
    /**
     * A null description falls through to the product helper. The helper has already started
     * loading when it is returned.
     */
    public static BuyNowHelper create(Context context, AppDescription description, Product product, BuyNowDataListener listener) {
        BuyNowHelper helper = null;
        
        if ((description != null) && description.isBundle()) {
            helper = new BundleBuyNowHelper(context, description, listener);
        } else {
            helper = new ProductBuyNowHelper(context, description, product, listener);
        }
        
        helper.start();
        
        return helper;
    }
    
    /**
     * Resets this helper's entry, notifying the helpers waiting on it, and then loads again.
     */
    public void refresh() {
        notifyAndRemove(getKey());
        load();
    }
    
    /**
     * Later results skip this helper, because every notify step checks listener for null.
     */
    public void detach() {
        listener = null;
    }

    private void start() {
        load();
    }

    public abstract BuyNowKey getKey();    
    
    public abstract void onBuyNowResponse(String packageName);
    protected abstract void onBuyNowKey(BuyNowKey productKey);
    
    protected abstract void load();
    public abstract boolean isPurchasable();
}
