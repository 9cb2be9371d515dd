/*
 * Holds a console user's account details and carries them across process boundaries as a
 * Parcelable, with UserInfoCreator reading back what writeToParcel writes. The setters return the
 * same object, so a change request can be built in one chain, for example new
 * UserInfo().setPassword(p).setEmail(e).
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * The console user's account details as the user service keeps them. A UserInfo sent to the
 * service to change the account may carry only a password (and a new username or email).
 */
public class UserInfo implements Parcelable
{
    public static final Parcelable.Creator<UserInfo> CREATOR = new UserInfoCreator();

    /**
     * Package-private so the creator in the same package can fill the fields directly when reading
     * a parcel.
     */
    String id;
    String username;
    String email;
    String password;
    Calendar birthday;
    int level;
    boolean subscribed;
    boolean verified;
    String locale;

    public UserInfo()
    {
    }

    public String getId()
    {
        return id;
    }

    public String getUsername()
    {
        return username;
    }

    public UserInfo setUsername(String username)
    {
        this.username = username;
        return this;
    }

    public String getEmail()
    {
        return email;
    }

    public UserInfo setEmail(String email)
    {
        this.email = email;
        return this;
    }

    public UserInfo setPassword(String password)
    {
        this.password = password;
        return this;
    }

    /** Founders are the users with an account level above zero. */
    public boolean isFounder()
    {
        // For example, level 1 makes a founder, while level 0 or any negative level does not.
        return level > 0;
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Same order as UserInfoCreator reads; a missing birthday goes as Long.MIN_VALUE and the
     * password comes last.
     */
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Any change to this order must be matched in UserInfoCreator, which reads the fields back
        // one by one.
        parcel.writeString(id);
        parcel.writeString(username);
        parcel.writeString(email);
        parcel.writeLong(birthday != null ? birthday.getTimeInMillis() : Long.MIN_VALUE);
        parcel.writeInt(level);
        // Each flag takes one byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (subscribed ? 1 : 0));
        parcel.writeByte((byte) (verified ? 1 : 0));
        parcel.writeString(locale);
        parcel.writeString(password);
    }
}
