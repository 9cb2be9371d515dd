/*
 * Rebuilds OuyaMod objects from parcels for Android's Parcelable machinery. Each read starts from
 * a fresh OuyaMod, whose fields readFromParcel then overwrites in write order.
 */
package tv.zalvetra.console.api.content;

import android.os.Parcel;
import android.os.Parcelable;

final class OuyaModCreator implements Parcelable.Creator {
    OuyaModCreator() {
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return create(in);
    }

    @Override
    public Object[] newArray(int size) {
        return create(size);
    }

    public OuyaMod create(Parcel in) {
        OuyaMod mod = new OuyaMod();
        mod.readFromParcel(in);
        return mod;
    }

    public OuyaMod[] create(int size) {
        return new OuyaMod[size];
    }
}
