/*
 * Immutable store product that travels between components as a Parcelable. writeToParcel writes
 * the ten fields in declaration order, with the type as its enum name, and CREATOR reads them back
 * in the same order. getFormattedPrice turns the local price and the currency code into display
 * text.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.NumberFormat;
import java.util.Currency;

/**
 * A product that can be bought in the store: its identifier, name, price (in cents and in the
 * local currency), discount, description, developer and type.
 */
public class Product implements Parcelable
{
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>()
    {
        @Override
        public Product createFromParcel(Parcel parcel)
        {
            // Java evaluates constructor arguments left to right, so the reads happen in exactly
            // the order writeToParcel wrote the fields; reordering either side breaks every field
            // after the change.
            return new Product(parcel.readString(), parcel.readString(), parcel.readInt(),
                    parcel.readFloat(), parcel.readString(), parcel.readFloat(), parcel.readInt(),
                    parcel.readString(), parcel.readString(), ProductType.fromString(parcel.readString()));
        }

        @Override
        public Product[] newArray(int size)
        {
            return new Product[size];
        }
    };

    private final String identifier;
    private final String name;
    private final int priceInCents;
    private final float localPrice;
    private final String currency;
    private final float originalPrice;
    private final int percentOff;
    private final String description;
    private final String developerName;
    private final ProductType type;

    public Product(String identifier, String name, int priceInCents, float localPrice, String currency,
            float originalPrice, int percentOff, String description, String developerName, ProductType type)
    {
        this.identifier = identifier;
        this.name = name;
        this.priceInCents = priceInCents;
        this.localPrice = localPrice;
        this.currency = currency;
        this.originalPrice = originalPrice;
        this.percentOff = percentOff;
        this.description = description;
        this.developerName = developerName;
        this.type = type;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public String getName()
    {
        return name;
    }

    public int getPriceInCents()
    {
        return priceInCents;
    }

    public float getLocalPrice()
    {
        return localPrice;
    }

    public String getCurrency()
    {
        return currency;
    }

    public float getOriginalPrice()
    {
        return originalPrice;
    }

    public int getPercentOff()
    {
        return percentOff;
    }

    public String getDescription()
    {
        return description;
    }

    public String getDeveloperName()
    {
        return developerName;
    }

    public ProductType getType()
    {
        return type;
    }

    /**
     * The local price with its currency, for example "$2.99"; an unknown currency code is
     * written before the amount.
     */
    public String getFormattedPrice()
    {
        // The format follows the device's default locale for separators and symbol placement; only
        // the currency is replaced.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        try
        {
            format.setCurrency(Currency.getInstance(currency));
        }
        catch (RuntimeException e)
        {
            // Currency.getInstance throws IllegalArgumentException for a code it does not know and
            // NullPointerException for null, and both are caught. For example, currency "ABC" with
            // 2.5 gives "ABC 2.50", and a null currency gives "2.50" alone; the number follows the
            // default locale.
            return (currency != null ? currency + " " : "") + String.format("%.2f", localPrice);
        }
        return format.format(localPrice);
    }

    /**
     * No field holds a file descriptor, so no special contents are reported.
     */
    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(identifier);
        parcel.writeString(name);
        parcel.writeInt(priceInCents);
        parcel.writeFloat(localPrice);
        parcel.writeString(currency);
        parcel.writeFloat(originalPrice);
        parcel.writeInt(percentOff);
        parcel.writeString(description);
        parcel.writeString(developerName);
        // A null type is written as a null string, and CREATOR hands that string to
        // ProductType.fromString.
        parcel.writeString(type != null ? type.name() : null);
    }
}
