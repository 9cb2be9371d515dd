/*
 * Rebuilds a Purchasable from a Parcel: the identifier comes first, then a state byte that decides
 * which body fields follow, and then any payload text is parsed back into a JSONObject.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

final class PurchasableCreator implements Parcelable.Creator
{
	@Override
	public Object createFromParcel(Parcel source) {
		return this.readPurchasable(source);
	}

	@Override
	public Object[] newArray(int size) {
		return this.newPurchasableArray(size);
	}

	public Purchasable readPurchasable(Parcel source)
	{
		Purchasable ci = new Purchasable();

		ci.identifier = source.readString();
		String basePayload = null;
		// Purchasable.writeToParcel writes state 3, and only state 3 restores uuid and payload;
		// any byte other than 1, 2 or 3 fails with IllegalArgumentException.
		switch(source.readByte())
		{
			case 1:
				// no body data written
				break;
			case 2:
				// only the encrypted fields were written
				ci.encryptedKey = source.readString();
				ci.iv = source.readString();
				ci.encryptedPayload = source.readString();
				break;
			// Each readNullableString consumes a flag byte and reads a string only when that flag
			// is 1, mirroring writeNullable.
			case 3:
				// encrypted fields, payload and uuid, each nullable
				ci.encryptedKey = Purchasable.readNullableString(source);
				ci.iv = Purchasable.readNullableString(source);
				ci.encryptedPayload = Purchasable.readNullableString(source);
                basePayload = Purchasable.readNullableString(source);
				ci.uuid = Purchasable.readNullableString(source);
				break;
			default:
				throw new IllegalArgumentException("Unable to rebuild purchasable. Encryption data state unknown");
		}
		
        JSONObject payload = null;
		try {
			// A null payload stays null, and malformed JSON text is rethrown as
			// IllegalArgumentException.
			if (basePayload != null)
	            payload = new JSONObject(basePayload);
		} catch (JSONException e) {
			throw new IllegalArgumentException(
                    "Unable to build JSONObject from supplied parcel data", e);
		}
		ci.payload = payload;
		return ci;
	}

	public Purchasable[] newPurchasableArray (int size) 
	{
		return new Purchasable[size];
	}
}
