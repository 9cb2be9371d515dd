/*
 * Receives whether an item can be bought and its price text. A purchase or a cache reset reports
 * false with null text.
 */
package tv.zalvetra.console.launcher.store;

public interface BuyNowDataListener {
    public void onBuyNowData(boolean isPurchasable, String costText);
}
