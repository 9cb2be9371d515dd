/*
 * Rebuilds a CreditCardInfo by reading a double, four strings and an int in that fixed order; any
 * change to the write order must be made here too.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a CreditCardInfo in the order CreditCardInfo.writeToParcel writes it.
 */
final class CreditCardInfoCreator implements Parcelable.Creator<CreditCardInfo>
{
    @Override
    public CreditCardInfo createFromParcel(Parcel parcel)
    {
        double balance = parcel.readDouble();
        String number = parcel.readString();
        String name = parcel.readString();
        String expiry = parcel.readString();
        String expiryDate = parcel.readString();
        // The flag travels as an int, and only exactly 1 reads as saved.
        boolean saved = parcel.readInt() == 1;
        return new CreditCardInfo(balance, number, name, expiry, expiryDate, saved);
    }

    @Override
    public CreditCardInfo[] newArray(int size)
    {
        return new CreditCardInfo[size];
    }
}
