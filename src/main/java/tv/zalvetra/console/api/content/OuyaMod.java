package tv.zalvetra.console.api.content;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Parcelable description of one community mod. writeToParcel and readFromParcel must use the same
 * field order, because nothing in the parcel names the fields.
 */
public final class OuyaMod implements Parcelable {
    public static final Parcelable.Creator CREATOR = new OuyaModCreator();
    private static final String LOG_TAG = OuyaMod.class.getSimpleName();
    /**
     * Written first in every parcel, and any value above 1 adds a trailing summary string.
     * readFromParcel replaces this with the sender's version, so a mod read from a version-1
     * parcel is written out again without a summary.
     */
    private int parcelVersion = 3;
    //not parcelled
    private ModHolder lock;
    //not parcelled
    private boolean screenshotsLoaded;
    /**
     * Non-null while a download is pending, and isDownloading reports exactly this. In a parcel it
     * is a presence byte followed by the long.
     */
    private Long pendingProgress;

    private String uuid;

    // parcelled
    private String title;
    private String developer;
    private String websiteUrl;
    private String supportUrl;
    private String category;
    private ArrayList<String> tags;
    private String description;
    private String summary;
    private int ratingCount;
    private float averageRating;
    private Float price;
    private boolean installed;
    private boolean featured;
    private Integer minPlayers = Integer.valueOf(-1);
    private Integer maxPlayers = Integer.valueOf(-1);
    private String iconUrl;
    private ArrayList<OuyaModScreenshot> screenshots;
    private ArrayList<String> categories;
    private ArrayList<OuyaMod> dependencies;
    /* not exposed to user */
    private String downloadUrl;
    private long lastUpdated;
    private boolean unpublished;
    private int revision;

    /**
     * Every new instance gets a random UUID and empty lists, never null ones. readFromParcel
     * overwrites the UUID when the mod comes from a parcel.
     */
    OuyaMod() {
        uuid = UUID.randomUUID().toString();
        screenshots = new ArrayList<OuyaModScreenshot>();
        categories = new ArrayList<String>();
        tags = new ArrayList<String>();
        dependencies = new ArrayList<OuyaMod>();
        lock = new ModHolder(this);
    }

    /**
     * @return Title of this {@link OuyaMod}
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return Icon URL of this {@link OuyaMod}
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * @return Category of this {@link OuyaMod}
     */
    public String getCategory() {
        return category;
    }

    /**
     * Read-only view of the live list, so it reflects later setTags calls.
     */
    public List<String> getTags() {
        return Collections.unmodifiableList(tags);
    }

    /**
     * @return Description of this {@link OuyaMod}
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return UUID of this {@link OuyaMod}
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * @return The minimum number of players that can play this mod
     */
    public Integer getMinPlayers() {
        return minPlayers;
    }

    /**
     * @return The maximum number of players that can play this mod
     */
    public Integer getMaxPlayers() {
        return maxPlayers;
    }

    /**
     * @return true if this mod has player limits
     */
    public boolean hasPlayerLimit() {
        return minPlayers != null;
    }

    /**
     * @return The number of ratings submitted for this mod
     */
    public int getRatingCount() {
        return ratingCount;
    }

    /**
     * @return The average rating for this mod
     */
    public float getAverageRating() {
        return averageRating;
    }

    /**
     * @return The price for this mod
     */
    public Float getPrice() {
        return price;
    }

    /**
     * @return Website URL of this {@link OuyaMod}
     */
    public String getWebsiteUrl() {
        return websiteUrl;
    }

    /**
     * @return true if installed
     */
    public boolean isInstalled() {
        return installed;
    }

    /**
     * @return true if this mod is a featured mod
     */
    public boolean isFeatured() {
        return featured;
    }

    /**
     * @return true if currently downloading
     */
    public boolean isDownloading() {
        return pendingProgress != null;
    }

    /**
     * @return true if this mod has a valid player range
     */
    public boolean hasValidPlayerRange() {
        // Both bounds must be set and min must be strictly below max. For example, 2 and 4 gives
        // true, and 2 and 2 gives false.
        return minPlayers != null && maxPlayers != null && minPlayers < maxPlayers;
    }

    /**
     * @return List of screenshots for this mod
     */
    public List<OuyaModScreenshot> getScreenshots() {
        // The flag is set right after the request, so later calls never ask again. The returned
        // view tracks the live list, so it can change as screenshots are added.
        if (!screenshotsLoaded) {
            OuyaContentManager.getInstance().loadScreenshots(this);
            //assume loading as spawned
            screenshotsLoaded = true;
        }
        return Collections.unmodifiableList(screenshots);
    }

    /**
     * @return The list of categories this mod belongs to
     */
    public List<String> getCategories() {
        return Collections.unmodifiableList(categories);
    }

    /**
     * The mod's revision; the store's details page of a newer revision offers an update.
     */
    public int getRevision() {
        return revision;
    }

    /**
     * @return Package of the game this mod belongs to (its owner, stored as the developer)
     */
    public String getGamePackage() {
        return developer;
    }

    /**
     * @return true if the mod can be flagged, which a published mod can
     */
    public boolean isFlaggable() {
        return !unpublished;
    }

    /**
     * Flags the mod to the community content service.
     */
    public void refresh() {
        OuyaContentManager.getInstance().flagMod(this);
    }

    /**
     * @param listener
     *            ModProgressListener to receive callbacks on
     */
    public void startTracking(ModProgressListener listener) {
        // A download already under way only gets the listener.
        if (pendingProgress != null) {
            OuyaContentManager.getInstance().registerDownloadListener(this, listener);
            return;
        }
        // Stores whatever the manager returns, and a null return leaves isDownloading false.
        pendingProgress = OuyaContentManager.getInstance().startDownload(this, listener);
    }

    /**
     * @param listener
     *            ModProgressListener to receive callbacks on
     */
    public void stopTracking(ModProgressListener listener) {
        OuyaContentManager.getInstance().unregisterDownloadListener(this, listener);
    }

    /**
     * @param listener
     *            ModDeleteListener to receive callbacks on
     */
    public void delete(ModDeleteListener listener) {
        OuyaContentManager.getInstance().queueModListener(this, listener);
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    void setCategory(String category) {
        this.category = category;
    }

    void setDescription(String desc) {
        this.description = desc;
    }

    void clearScreenshots() {
        screenshots.clear();
    }

    void addScreenshot(String title, String imageUrl, String thumbnailUrl) {
        screenshots.add(new OuyaModScreenshot(title, imageUrl, thumbnailUrl));
    }

    void addScreenshot(String id, Bitmap bitmap) {
        screenshots.add(new OuyaModScreenshot(id, bitmap));
    }

    void addCategory(String category) {
        categories.add(category);
    }

    void clearCategories() {
        categories.clear();
    }

    void setRating(int count, float avg) {
        this.ratingCount = count;
        this.averageRating = avg;
    }

    void setPrice(Float price) {
        this.price = price;
    }

    void setPendingProgress(Long pendingProgress) {
        this.pendingProgress = pendingProgress;
    }

    Long getPendingProgress() {
        return pendingProgress;
    }

    void setPlayerLimits(Integer min, Integer max) {
        this.minPlayers = min;
        this.maxPlayers = max;
    }

    void setFeatured(boolean featured) {
        this.featured = featured;
    }

    void setInstalled(boolean installed) {
        this.installed = installed;
    }

    /**
     * Refills the existing list instead of replacing it, so views from getTags stay current.
     * Passing this mod's own getTags view empties it first and leaves no tags.
     */
    void setTags(List<String> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Every field after this must match readFromParcel's order. A new field goes at the end
        // and is gated on parcelVersion, as summary is.
        out.writeInt(parcelVersion);

        out.writeString(title);
        out.writeString(developer);
        out.writeString(iconUrl);
        out.writeString(category);
        out.writeStringList(tags);
        out.writeString(description);
        out.writeString(uuid);
        // A null limit travels as -1. The reader maps any negative back to null, so a real
        // negative limit also comes back null.
        out.writeInt(minPlayers != null ? minPlayers : -1);
        out.writeInt(maxPlayers != null ? maxPlayers : -1);
        out.writeInt(ratingCount);
        out.writeFloat(averageRating);
        // A null price travels as -1. The reader treats any negative as null, so -0.5 also comes
        // back null.
        out.writeFloat(price == null ? -1 : price);
        out.writeByte((byte) (installed ? 1 : 0));
        out.writeByte((byte) (featured ? 1 : 0));
        OuyaModScreenshot[] ss = new OuyaModScreenshot[screenshots.size()];
        screenshots.toArray(ss);
        out.writeParcelableArray(ss, 0);
        out.writeStringList(categories);
        OuyaMod[] deps = new OuyaMod[dependencies.size()];
        dependencies.toArray(deps);
        // Each dependency is written with this same full layout, nested inside this parcel.
        out.writeParcelableArray(deps, 0);
        out.writeString(websiteUrl);
        out.writeString(supportUrl);
        out.writeLong(lastUpdated);
        out.writeString(downloadUrl);
        // Presence byte first, and the long only when set, so the reader must check the byte
        // before reading the long.
        out.writeByte((byte) (pendingProgress != null ? 1 : 0));
        if (pendingProgress != null) {
            out.writeLong(pendingProgress);
        }
        out.writeByte((byte) (unpublished ? 1 : 0));
        if (parcelVersion > 1) {
            out.writeString(summary);
        }
        if (parcelVersion > 2) {
            out.writeInt(revision);
        }
    }

    /**
     * Fills a fresh instance in writeToParcel's order. The version is read first so that version-1
     * parcels skip the summary.
     */
    public void readFromParcel(Parcel in) {
        parcelVersion = in.readInt();

        title = in.readString();
        developer = in.readString();
        iconUrl = in.readString();
        category = in.readString();
        tags = in.createStringArrayList();
        description = in.readString();
        uuid = in.readString();
        // Auto-boxed. The -1 marker is turned back into null further down, after all other reads,
        // because the read order is fixed.
        minPlayers = in.readInt();
        maxPlayers = in.readInt();
        ratingCount = in.readInt();
        averageRating = in.readFloat();
        price = in.readFloat();
        if (price < 0) {
            price = null;
        }
        installed = in.readByte() > 0;
        featured = in.readByte() > 0;
        Parcelable[] ss = in.readParcelableArray(OuyaModScreenshot.class.getClassLoader());
        if (ss != null) {
            // readParcelableArray returns Parcelable[], so it is copied into a typed array. The
            // existing list is then cleared and refilled rather than replaced.
            OuyaModScreenshot[] copy = Arrays.copyOf(ss, ss.length, OuyaModScreenshot[].class);
            screenshots.clear();
            Collections.addAll(screenshots, copy);
        }
        categories = in.createStringArrayList();

        Parcelable[] deps = in.readParcelableArray(OuyaMod.class.getClassLoader());
        if (deps != null) {
            OuyaMod[] copy = Arrays.copyOf(deps, deps.length, OuyaMod[].class);
            dependencies.clear();
            Collections.addAll(dependencies, copy);
            screenshotsLoaded = false;
        }
        websiteUrl = in.readString();
        supportUrl = in.readString();
        lastUpdated = in.readLong();
        downloadUrl = in.readString();
        if (in.readByte() > 0) {
            pendingProgress = in.readLong();
        } else {
            pendingProgress = null;
        }
        unpublished = in.readByte() > 0 ? true : false;
        // Undo the -1 "no limit" markers written by writeToParcel.
        if (minPlayers < 0) {
            minPlayers = null;
        }
        if (maxPlayers < 0) {
            maxPlayers = null;
        }
        // Only version 2 and later parcels carry a summary. For older ones it stays null.
        if (parcelVersion > 1) {
            summary = in.readString();
        }
        // Only version 3 and later parcels carry the revision. For older ones it stays 0.
        if (parcelVersion > 2) {
            revision = in.readInt();
        }
    }
}
