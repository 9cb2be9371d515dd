/*
 * Holds the cached buy-now state for one key: whether the answer is still pending, the price text,
 * whether the item can be bought, and the helpers waiting for that answer. BuyNowHelper keeps one
 * instance per key and hands out copies, so callers change a copy and write it back.
 */
package tv.zalvetra.console.launcher.store;

import java.util.HashSet;
import java.util.Set;

public class BuyNowData {
    /**
     * Stays true until a server answer fills in the price and purchasable.
     */
    boolean pending = true;
    String priceText;
    boolean purchasable;
    /**
     * Helpers to notify when the answer arrives.
     */
    Set<BuyNowHelper> pendingListeners = new HashSet<BuyNowHelper>();
    
    protected BuyNowData() {
    }

    /**
     * The listener set is a new set, so changing the copy's listeners leaves the cached entry
     * untouched.
     */
    final BuyNowData copy() {
        BuyNowData result = new BuyNowData();
        result.purchasable = purchasable;
        result.priceText = priceText;
        result.pending = pending;
        result.pendingListeners = new HashSet<BuyNowHelper>(pendingListeners);
        return result;
    }
    
    /**
     * A null source is ignored. The listener set is refilled in place rather than replaced.
     */
    final void copyFrom(BuyNowData data) {
        if (data != null) {
            this.purchasable = data.purchasable;
            this.priceText = data.priceText;
            this.pending = data.pending;
            this.pendingListeners.clear();
            this.pendingListeners.addAll(data.pendingListeners);
        }
    }    
}
