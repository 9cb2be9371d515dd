/*
 * Value key with null-safe equality on both fields, so two keys with the same package and product
 * id find the same cache entry.
 */
package tv.zalvetra.console.launcher.store;

/**
 * Key of the shared buy-now cache: a package (or bundle developer) and a product id, either of
 * which may be null.
 */
public class BuyNowKey {
    final String packageName;
    final String productId;

    public BuyNowKey(String packageName, String productId) {
        this.packageName = packageName;
        this.productId = productId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BuyNowKey)) {
            return false;
        }
        BuyNowKey other = (BuyNowKey) o;
        return (packageName == null ? other.packageName == null : packageName.equals(other.packageName))
            && (productId == null ? other.productId == null : productId.equals(other.productId));
    }

    @Override
    public int hashCode() {
        // A null field hashes as 0; e.g. (null, "sku") hashes to "sku".hashCode() and ("pkg",
        // null) to 31 times "pkg".hashCode(), with int overflow wrapping silently.
        return 31 * (packageName == null ? 0 : packageName.hashCode()) + (productId == null ? 0 : productId.hashCode());
    }
}
