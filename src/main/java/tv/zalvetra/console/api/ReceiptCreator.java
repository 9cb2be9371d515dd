/*
 * Rebuilds a Receipt from a Parcel by reading its eight values one after another and handing them
 * to the Receipt constructor; newArray supplies the typed array that Parcelable.Creator requires.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Reads a Receipt in the order Receipt.writeToParcel writes it.
 */
final class ReceiptCreator implements Parcelable.Creator<Receipt>
{
    @Override
    public Receipt createFromParcel(Parcel parcel)
    {
        String identifier = parcel.readString();
        int quantity = parcel.readInt();
        // Each date arrives as a millisecond count and is always rebuilt as a Date object, never
        // null.
        Date purchaseDate = new Date(parcel.readLong());
        Date expiryDate = new Date(parcel.readLong());
        String currency = parcel.readString();
        String orderId = parcel.readString();
        double price = parcel.readDouble();
        String notes = parcel.readString();
        return new Receipt(identifier, quantity, purchaseDate, expiryDate, currency, orderId, price, notes);
    }

    @Override
    public Receipt[] newArray(int size)
    {
        return new Receipt[size];
    }
}
