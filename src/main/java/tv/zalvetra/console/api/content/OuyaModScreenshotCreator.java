/*
 * Rebuilds OuyaModScreenshot instances from parcels by reading the version, id, title and URLs in
 * the order writeToParcel wrote them.
 */
package tv.zalvetra.console.api.content;

import android.os.Parcel;
import android.os.Parcelable;

final class OuyaModScreenshotCreator implements Parcelable.Creator {
    OuyaModScreenshotCreator() {
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return create(in);
    }

    @Override
    public Object[] newArray(int size) {
        return create(size);
    }

    public OuyaModScreenshot create(Parcel in) {
        // The no-argument constructor assigns a random id, which the parcelled id then replaces;
        // both bitmaps stay null.
        OuyaModScreenshot ss = new OuyaModScreenshot();

        ss.parcelVersion = in.readInt();
        ss.id = in.readString();
        ss.title = in.readString();
        ss.imageUrl = in.readString();
        ss.thumbnailUrl = in.readString();
        return ss;
    }

    public OuyaModScreenshot[] create(int size) {
        return new OuyaModScreenshot[size];
    }
}
