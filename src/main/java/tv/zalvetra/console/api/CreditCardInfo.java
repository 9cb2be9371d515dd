/*
 * Holds a card's balance, number, holder name, two expiry strings and a saved flag, and moves them
 * through a Parcel; equality compares every field, while the hash mixes in the balance and only
 * the non-null strings.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCardInfo implements Parcelable
{
    private double balance;
    private String number;
    private String name;
    private String expiry;
    private String expiryDate;
    private boolean saved;

    public static final Parcelable.Creator CREATOR = new CreditCardInfoCreator();

    public CreditCardInfo()
    {
    }

    public CreditCardInfo(double balance, String number, String name, String expiry, String expiryDate, 
            boolean saved)
    {
        this.balance = balance;
        this.number = number;
        this.name = name;
        this.expiry = expiry;
        this.expiryDate = expiryDate;
        this.saved = saved;
    }

    public double getBalance()
    {
        return balance;
    }

    public String getNumber()
    {
        return number;
    }

    public String getName()
    {
        return name;
    }

    public String getExpiry()
    {
        return expiry;
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Fields go out in a fixed order, with saved written as int 1 or 0; whatever reads this parcel
     * must take them back in this same order and with these types.
     */
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeDouble(balance);
        parcel.writeString(number);
        parcel.writeString(name);
        parcel.writeString(expiry);
        parcel.writeString(expiryDate);
        parcel.writeInt(saved ? 1 : 0);
    }

    public boolean equals(Object obj)
    {
        boolean flag = false;
        if(this == obj)
        {
            flag = true;
        }
        else if(obj instanceof CreditCardInfo)
        {
            CreditCardInfo creditcardinfo = (CreditCardInfo)obj;
            // All six fields must match, and balance uses exact double ==, so 0.1 and a computed
            // 0.10000000000000002 are unequal.
            if(balance == creditcardinfo.balance && 
               number.equals(creditcardinfo.number) && 
               name.equals(creditcardinfo.name) && 
               expiry.equals(creditcardinfo.expiry) && 
               expiryDate.equals(creditcardinfo.expiryDate) && 
               saved == creditcardinfo.saved)
                flag = true;
        }
        return flag;
    }

    /**
     * Starts from the balance's Double hash and folds in each non-null string as i*31+hash; saved
     * is left out, so two infos that differ only in saved share a hash. For example, balance 0.0
     * with every string null gives 0.
     */
    public int hashCode()
    {
        int i = Double.valueOf(balance).hashCode();
        if(number != null)
            i = i * 31 + number.hashCode();
        if(name != null)
            i = i * 31 + name.hashCode();
        if(expiry != null)
            i = i * 31 + expiry.hashCode();
        if(expiryDate != null)
            i = i * 31 + expiryDate.hashCode();
        return i;
    }
}
