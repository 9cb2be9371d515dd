/*
 * Holds one store version of an app and carries it through Parcels, with the CREATOR reading the
 * eight strings in the order writeToParcel writes them. The fields are package-private so
 * AppDescription can read them directly. A version's uuid may arrive under either of two names,
 * and getVersionUuid merges them.
 */
package tv.zalvetra.console.api.store;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One version of an app as the store approved, published or submitted it.
 */
public class VersionApproval implements Parcelable
{
    /**
     * Fills the fields directly in writeToParcel's order; a change to one order must be made in
     * the other.
     */
    public static final Parcelable.Creator<VersionApproval> CREATOR = new Parcelable.Creator<VersionApproval>()
    {
        @Override
        public VersionApproval createFromParcel(Parcel parcel)
        {
            VersionApproval v = new VersionApproval();
            v.uuid = parcel.readString();
            v.versionUuid = parcel.readString();
            v.version = parcel.readString();
            v.contentRating = parcel.readString();
            v.date = parcel.readString();
            v.uploadedAt = parcel.readString();
            v.image = parcel.readString();
            v.mainImageUrl = parcel.readString();
            return v;
        }

        @Override
        public VersionApproval[] newArray(int size)
        {
            return new VersionApproval[size];
        }
    };

    /**
     * Any of these may be null; AppDescription tests each for null before using it.
     */
    String uuid;
    String versionUuid;
    String version;
    String contentRating;
    String date;
    String uploadedAt;
    /**
     * image is the tile image and mainImageUrl the main image; AppDescription reads them through
     * getTileImageUrl and getMainImageUrl.
     */
    String image;
    String mainImageUrl;

    public VersionApproval()
    {
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public void setVersionUuid(String versionUuid)
    {
        this.versionUuid = versionUuid;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setContentRating(String contentRating)
    {
        this.contentRating = contentRating;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public void setUploadedAt(String uploadedAt)
    {
        this.uploadedAt = uploadedAt;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public void setMainImageUrl(String mainImageUrl)
    {
        this.mainImageUrl = mainImageUrl;
    }

    /** The version's uuid, under whichever of the two names it was given. */
    String getVersionUuid()
    {
        // uuid takes precedence: with uuid null and versionUuid "v2", this returns "v2"; with both
        // null it returns null.
        return uuid != null ? uuid : versionUuid;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        // Every field is written, null ones included, so the creator can read them back by
        // position.
        parcel.writeString(uuid);
        parcel.writeString(versionUuid);
        parcel.writeString(version);
        parcel.writeString(contentRating);
        parcel.writeString(date);
        parcel.writeString(uploadedAt);
        parcel.writeString(image);
        parcel.writeString(mainImageUrl);
    }
}
