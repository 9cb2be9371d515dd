/*
 * Represents one mod screenshot. It is either described by a title and image URLs or holds a
 * decoded bitmap with a fixed-size scaled copy. Loading goes through the content manager, whose
 * callback later stores the bitmap via setBitmap. Only the version, id, title and URLs cross a
 * parcel; the bitmaps stay with the local object. OuyaModScreenshotCreator reads parcels back.
 */
package tv.zalvetra.console.api.content;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * An object representing a screenshot returned from {@link OuyaMod#getScreenshots()}
 */
public class OuyaModScreenshot implements Parcelable {
    public static final Parcelable.Creator CREATOR = new OuyaModScreenshotCreator();
    /**
     * Written first in each parcel; the creator stores the value it reads back here.
     */
    int parcelVersion = 1;
    String id;
    //NOT PARCELLED
    private Bitmap bitmap;
    //NOT PARCELLED
    private Bitmap scaledBitmap;
    String title;
    String imageUrl;
    String thumbnailUrl;

    /**
     * Every constructor chains here, so each screenshot starts with a random id unless the
     * id-and-bitmap constructor replaces it.
     */
    OuyaModScreenshot() {
        id = UUID.randomUUID().toString();
    }

    OuyaModScreenshot(String title, String imageUrl, String thumbnailUrl) {
        this();

        this.title = title;
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    OuyaModScreenshot(Bitmap bitmap) {
        this();
        this.setBitmap(bitmap);
    }

    OuyaModScreenshot(String id, Bitmap bitmap) {
        this(bitmap);
        this.id = id;
    }

    String getTitle() {
        return title;
    }

    String getImageUrl() {
        return imageUrl;
    }

    String getThumbnailUrl() {
        return thumbnailUrl;
    }

    String getId() {
        return id;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new 366 by 206 copy without filtering is made each time a bitmap is set.
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, 366, 206, false);
    }

    /**
     * Call this to manually load this screenshot, passing in a callback to be
     * notified on completion.
     */
    public void load(ScreenshotListener listener) {
        OuyaContentManager.getInstance().loadScreenshot(this, listener);
    }

    /**
     * @return The Bitmap
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        // The field order must match OuyaModScreenshotCreator.create, which reads the same five
        // values back in sequence.
        out.writeInt(parcelVersion);
        out.writeString(this.id);
        out.writeString(this.title);
        out.writeString(this.imageUrl);
        out.writeString(this.thumbnailUrl);
    }
}
