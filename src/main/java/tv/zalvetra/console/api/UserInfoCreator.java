/*
 * Rebuilds a UserInfo from a Parcel by reading fields in a fixed order: three strings, a birthday
 * long, an int level, two flag bytes, then two strings. The writer must use the same order and
 * types, or every field after a mismatch is misread.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.GregorianCalendar;

final class UserInfoCreator implements Parcelable.Creator<UserInfo> {

	@Override
	public UserInfo createFromParcel(Parcel parcel) {
		return readUserInfo(parcel);
	}

	@Override
	public UserInfo[] newArray(int size) {
		return createArray(size);
	}
	
    public UserInfo readUserInfo(Parcel parcel) {
		UserInfo userInfo = new UserInfo();
		
		userInfo.id = parcel.readString();
		userInfo.username = parcel.readString();
		userInfo.email = parcel.readString();
		// If the value is Long.MIN_VALUE, the birthday is left unset on the UserInfo; any other
		// value is read as epoch milliseconds.
		long birthday = parcel.readLong();
		// Long.MIN_VALUE marks a missing birthday
		if (birthday != Long.MIN_VALUE) {
			userInfo.birthday = new GregorianCalendar();
			userInfo.birthday.setTimeInMillis(birthday);
		}
		userInfo.level = parcel.readInt();
		byte subscribed = parcel.readByte();
		// Only a byte equal to 1 counts as true, so 0 or any other value becomes false.
		userInfo.subscribed = (subscribed == 1);
		byte verified = parcel.readByte();
		userInfo.verified = (verified == 1);
		userInfo.locale = parcel.readString();
		userInfo.password = parcel.readString();
		
		return userInfo;
    }

	public UserInfo[] createArray(int size) {
		return new UserInfo[size];
	}

}
