/*
 * Carries one purchase receipt and moves it through a Parcel, with dates written as epoch
 * milliseconds; equality and hashing cover identifier, quantity, purchase date, currency, order
 * id, price and notes, but not the expiry date.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A data object that represents a receipt for a purchase: the product
 * identifier, quantity, purchase and expiry dates, currency, order id, price
 * and notes.
 */
public class Receipt
    implements Parcelable
{

    private String identifier;
    private int quantity;
    private Date purchaseDate;
    private Date expiryDate;
    private String currency;
    private String orderId;
    private double price;
    private String notes;
    
    /**
     * Shared formatter, fixed to UTC by the static block below, so formatted times do not vary
     * with the device time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss'Z'");
    static{
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    public static final Parcelable.Creator CREATOR =
        new ReceiptCreator();

    public Receipt()
    {
    }

    public Receipt(String identifier, int quantity, Date purchaseDate, Date expiryDate,
            String currency, String orderId, double price, String notes)
    {
        this.identifier = identifier;
        this.quantity = quantity;
        this.purchaseDate = purchaseDate;
        this.expiryDate = expiryDate;
        this.currency = currency;
        this.orderId = orderId;
        this.price = price;
        this.notes = notes;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(identifier);
        parcel.writeInt(quantity);
        // Both dates must be set here, since a null date throws NullPointerException from getTime;
        // any reader must take the fields back in this order.
        parcel.writeLong(purchaseDate.getTime());
        parcel.writeLong(expiryDate.getTime());
        parcel.writeString(currency);
        parcel.writeString(orderId);
        parcel.writeDouble(price);
        parcel.writeString(notes);
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o instanceof Receipt) {
            Receipt that = (Receipt) o;
            // identifier, purchaseDate, currency and orderId are dereferenced directly, so this
            // receipt needs them non-null; notes are checked only when this receipt has notes.
            if (!this.identifier.equals(that.identifier)) {
                result = false;
            } else if (this.quantity != that.quantity) {
                result =  false;
            } else if (!this.purchaseDate.equals(that.purchaseDate)) {
                result =  false;
            } else if (!this.currency.equals(that.currency)) {
                result =  false;
            } else if (!this.orderId.equals(that.orderId)) {
                result =  false;
            } else if (!(this.price ==that.price)) {
                result = false;
            } else if (this.notes != null && !this.notes.equals(that.notes)) {
                result =  false;
            } else {
                result =  true;
            }
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        // Each step is hc*31 plus the next field's hash; for example, an identifier hash of 5 and
        // a quantity of 2 give 5*31+2 = 157 before the date is folded in. Notes add a step only
        // when non-null, and expiryDate is never mixed in, which matches equals.
        int hc = this.identifier.hashCode();
        hc = (hc*31) + this.quantity;
        hc = (hc*31) + this.purchaseDate.hashCode();
        hc = (hc*31) + this.currency.hashCode();
        hc = (hc*31) + this.orderId.hashCode();
        hc = (hc*31) + Double.valueOf(this.price).hashCode();
        if (this.notes != null) {
            hc = (hc*31) + this.notes.hashCode();
        }
        return hc;
    }
}
