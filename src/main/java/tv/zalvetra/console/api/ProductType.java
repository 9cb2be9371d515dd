package tv.zalvetra.console.api;

public enum ProductType
{
    /**
     * A non-consumable product type that entitles the user to a resource.
     */
    ENTITLEMENT,
    /**
     * A consumable product type that may be purchased any number of times.
     */
    CONSUMABLE, 
    /**
     * A subscription product type.
     */
    SUBSCRIPTION, 
    /**
     * Product type is not recognized.
     */
    UNKNOWN;

    /**
     * Ordinals outside the range give UNKNOWN instead of throwing.
     */
    static ProductType fromOrdinal(int ordinal)
    {
        return ordinal > 0 && ordinal < ProductType.values().length ? ProductType.values()[ordinal]
                : UNKNOWN;
    }

    /**
     * Case-insensitive, so "consumable" gives CONSUMABLE. Null or unmatched names give UNKNOWN
     * instead of an exception.
     */
    public static ProductType fromString(String productType)
    {
        ProductType type = UNKNOWN;
        if (productType == null) {
            type = UNKNOWN;
        } else {
            try {
                type = ProductType.valueOf(productType.toUpperCase());
            } catch(IllegalArgumentException e) {
                type = UNKNOWN;
            }
            if (type == null) {
                type = UNKNOWN;
            }
        }
        return type;
    }
}
