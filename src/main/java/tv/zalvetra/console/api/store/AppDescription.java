/*
 * Describes an app or bundle in the store and can be built three ways: from plain values, from a
 * store tile in JSON, or from a Parcel. Versions sit in a map keyed by state, and every
 * version-based getter asks currentVersion, which picks by the fixed precedence in VERSION_STATES.
 * Many getters are aliases that return the same field under another name. writeToParcel and the
 * private Parcel constructor must keep the same field order. A bundle's title and developer are
 * never written to the parcel and are copied from this description instead.
 */
package tv.zalvetra.console.api.store;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.ProductType;

/**
 * An app (or bundle) as the store describes it: package, title, images, rating, price flags,
 * promoted product and its versions. The versions are kept by state ("approved", "published",
 * "submitted"); the current version is the first of those present in that order.
 * <p>
 * A store tile in JSON has the keys type, package, title, image, contentRating, premium,
 * inAppPurchases, rating {average, count}, promotedProduct or primaryProduct {identifier, name,
 * localPrice, originalPrice, percentOff, currency, description, developerName, type} and
 * latestVersion {uuid}.
 */
public class AppDescription implements Parcelable
{
    /**
     * Order of precedence: if the map holds "published" and "submitted" but not "approved", the
     * "published" version is current.
     */
    private static final String[] VERSION_STATES = { "approved", "published", "submitted" };

    /**
     * Delegates to the private Parcel constructor, which reads the fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<AppDescription> CREATOR = new Parcelable.Creator<AppDescription>()
    {
        @Override
        public AppDescription createFromParcel(Parcel parcel)
        {
            return new AppDescription(parcel);
        }

        @Override
        public AppDescription[] newArray(int size)
        {
            return new AppDescription[size];
        }
    };

    /**
     * A bundle of games sold together.
     */
    public static class BundleInfo
    {
        public String[] games;
        public String contentRating;
        public float price;
        public String currency;
        public String purchaseUrl;
        /** The packages of the bundle's games. */
        public String[] packageNames;
        /** The bundle's product id, taken from the purchase URL's "product" parameter. */
        public String id;
        /** The bundle's title and developer, from the description that holds it. */
        public String title;
        public String developer;

        public BundleInfo()
        {
        }

        /** Called once the fields are set; derives packageNames and id from them. */
        public void init()
        {
            // packageNames becomes the same array as games, not a copy; a null games gives an
            // empty array, so callers can always loop over it.
            packageNames = games != null ? games : new String[0];
            // A purchase URL whose query holds product=b1 gives the id b1; a null URL, or one
            // without that parameter, gives null.
            id = purchaseUrl != null ? Uri.parse(purchaseUrl).getQueryParameter("product") : null;
        }
    }

    private String packageName;
    private String title;
    private String imageUrl;
    public Product product;
    /**
     * Final and filled only through setVersions, the tile constructor or the parcel, so it holds
     * only VersionApproval values.
     */
    private final HashMap<String, VersionApproval> versions = new HashMap<String, VersionApproval>();
    private double rating;
    private int ratingCount;
    private boolean premium;
    private boolean inAppPurchases;
    private String type;
    private String contentRating;
    private BundleInfo bundleInfo;

    /**
     * Image, product, rating, flags, type and bundle stay at their defaults.
     */
    public AppDescription(String packageName, String title, Map<String, ?> versions)
    {
        this.packageName = packageName;
        this.title = title;
        setVersions(versions);
    }

    public AppDescription(String packageName, String title, String imageUrl, Product product,
            Map<String, ?> versions, double rating, int ratingCount, boolean premium,
            boolean inAppPurchases, String type)
    {
        this(packageName, title, imageUrl, product, versions, rating, ratingCount, premium, inAppPurchases,
                type, null);
    }

    public AppDescription(String packageName, String title, String imageUrl, Product product,
            Map<String, ?> versions, double rating, int ratingCount, boolean premium,
            boolean inAppPurchases, String type, BundleInfo bundleInfo)
    {
        this.packageName = packageName;
        this.title = title;
        this.imageUrl = imageUrl;
        this.product = product;
        setVersions(versions);
        this.rating = rating;
        this.ratingCount = ratingCount;
        this.premium = premium;
        this.inAppPurchases = inAppPurchases;
        this.type = type;
        this.bundleInfo = bundleInfo;
        // The bundle gets its title, and its developer from the product, from this description; it
        // does not carry them itself.
        if (bundleInfo != null)
        {
            bundleInfo.title = title;
            bundleInfo.developer = product != null ? product.getDeveloperName() : null;
        }
    }

    /** Reads a store tile; missing keys leave their fields empty. */
    public AppDescription(JSONObject tile)
    {
        // optString gives null for both a missing key and a JSON null, so absent tile keys leave
        // null fields.
        packageName = optString(tile, "package");
        title = optString(tile, "title");
        imageUrl = optString(tile, "image");
        contentRating = optString(tile, "contentRating");
        // optBoolean gives false when the key is missing.
        premium = tile.optBoolean("premium");
        inAppPurchases = tile.optBoolean("inAppPurchases");
        type = optString(tile, "type");
        JSONObject ratingJson = tile.optJSONObject("rating");
        // Without a rating object, both the average and the count stay 0.
        if (ratingJson != null)
        {
            rating = ratingJson.optDouble("average", 0);
            ratingCount = ratingJson.optInt("count", 0);
        }
        // promotedProduct takes precedence; primaryProduct is used only when it is absent.
        JSONObject productJson = tile.optJSONObject("promotedProduct");
        if (productJson == null)
        {
            productJson = tile.optJSONObject("primaryProduct");
        }
        if (productJson != null)
        {
            float localPrice = (float) productJson.optDouble("localPrice", 0);
            // priceInCents falls back to the local price times 100, rounded: a localPrice of 4.99
            // gives 499.
            product = new Product(optString(productJson, "identifier"), optString(productJson, "name"),
                    productJson.optInt("priceInCents", Math.round(localPrice * 100)), localPrice,
                    optString(productJson, "currency"), (float) productJson.optDouble("originalPrice", 0),
                    productJson.optInt("percentOff", 0), optString(productJson, "description"),
                    optString(productJson, "developerName"), ProductType.fromString(optString(productJson, "type")));
        }
        JSONObject latest = tile.optJSONObject("latestVersion");
        if (latest != null)
        {
            VersionApproval version = new VersionApproval();
            version.setUuid(optString(latest, "uuid"));
            version.setContentRating(contentRating);
            version.setImage(imageUrl);
            versions.put("approved", version);
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one without the
     * other corrupts every field after the change.
     */
    private AppDescription(Parcel parcel)
    {
        packageName = parcel.readString();
        title = parcel.readString();
        imageUrl = parcel.readString();
        product = parcel.readParcelable(Product.class.getClassLoader());
        // A count comes first, then that many pairs of a state key and its version.
        int count = parcel.readInt();
        for (int i = 0; i < count; i++)
        {
            String state = parcel.readString();
            versions.put(state, (VersionApproval) parcel.readParcelable(VersionApproval.class.getClassLoader()));
        }
        rating = parcel.readDouble();
        ratingCount = parcel.readInt();
        premium = parcel.readInt() == 1;
        inAppPurchases = parcel.readInt() == 1;
        type = parcel.readString();
        contentRating = parcel.readString();
        // A 1 marker means that the bundle's five parceled fields follow.
        if (parcel.readInt() == 1)
        {
            bundleInfo = new BundleInfo();
            bundleInfo.games = parcel.createStringArray();
            bundleInfo.contentRating = parcel.readString();
            bundleInfo.price = parcel.readFloat();
            bundleInfo.currency = parcel.readString();
            bundleInfo.purchaseUrl = parcel.readString();
            // packageNames and id are not in the parcel, so init derives them again from games and
            // purchaseUrl; title and developer are copied as in the constructor.
            bundleInfo.init();
            bundleInfo.title = title;
            bundleInfo.developer = product != null ? product.getDeveloperName() : null;
        }
    }

    private static String optString(JSONObject json, String key)
    {
        // isNull is true for a missing key as well as a JSON null; other values come back in their
        // string form, so the number 12 gives "12".
        return json.isNull(key) ? null : json.optString(key, null);
    }

    private void setVersions(Map<String, ?> map)
    {
        if (map != null)
        {
            for (Map.Entry<String, ?> entry : map.entrySet())
            {
                // Values of any other type are skipped, and a null map leaves no versions at all.
                if (entry.getValue() instanceof VersionApproval)
                {
                    versions.put(entry.getKey(), (VersionApproval) entry.getValue());
                }
            }
        }
    }

    private VersionApproval currentVersion()
    {
        // Returns the first state present in the fixed order, or null when the map holds none of
        // the three.
        for (String state : VERSION_STATES)
        {
            VersionApproval v = versions.get(state);
            if (v != null)
            {
                return v;
            }
        }
        return null;
    }

    public String getPackageName()
    {
        return packageName;
    }

    /** The store's key of the app: its package (or, for a bundle, its page). */
    public String getUuid()
    {
        return packageName;
    }

    public String getIdentifier()
    {
        return packageName;
    }

    public String getAppId()
    {
        return packageName;
    }

    public String getTitle()
    {
        return title;
    }

    public String getName()
    {
        return title;
    }

    public void setName(String name)
    {
        this.title = name;
    }

    /** The kind of tile: "app", "bundle", "details_page"... */
    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Returns the tile type, the same value as getType.
     */
    public String getPageId()
    {
        return type;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getMainImageUrl()
    {
        // Comes from the current version, not from a field of its own; it is null when there is no
        // version or the version has none.
        VersionApproval v = currentVersion();
        return v != null ? v.mainImageUrl : null;
    }

    public String getTileImageUrl()
    {
        VersionApproval v = currentVersion();
        // Unlike getImageUrl, which returns the description's own field, this reads the image of
        // the current version.
        return v != null ? v.image : null;
    }

    public double getRating()
    {
        return rating;
    }

    public double getRatingAverage()
    {
        return rating;
    }

    public void setRating(double rating)
    {
        this.rating = rating;
    }

    public int getRatingCount()
    {
        return ratingCount;
    }

    public void setRatingCount(int ratingCount)
    {
        this.ratingCount = ratingCount;
    }

    public String getContentRating()
    {
        // The description's own rating wins, and the current version's is used only when this one
        // is null.
        if (contentRating != null)
        {
            return contentRating;
        }
        VersionApproval v = currentVersion();
        return v != null ? v.contentRating : null;
    }

    /** What a download needs to know besides the version: the content rating. */
    public String getDownloadDetails()
    {
        return getContentRating();
    }

    /** The current version; a version known only by its uuid gives the uuid. */
    public String getVersion()
    {
        VersionApproval v = currentVersion();
        if (v == null)
        {
            return null;
        }
        // A version built from a tile or from AppDetails has only a uuid, so the uuid is returned
        // in place of a version name.
        return v.version != null ? v.version : v.getVersionUuid();
    }

    public String getVersionName()
    {
        return getVersion();
    }

    public String getLatestVersionUuid()
    {
        VersionApproval v = currentVersion();
        return v != null ? v.getVersionUuid() : null;
    }

    public Product getProduct()
    {
        return product;
    }

    public Product getPrimaryProduct()
    {
        return product;
    }

    public Product getBuyNowData()
    {
        return product;
    }

    public BundleInfo getBundleInfo()
    {
        return bundleInfo;
    }

    /**
     * True when bundle info is present or the type is "bundle", so a tile typed "bundle" without
     * bundle info still counts.
     */
    public boolean isBundle()
    {
        return bundleInfo != null || "bundle".equals(type);
    }

    public boolean isPaid()
    {
        return premium;
    }

    public boolean isPremium()
    {
        return premium;
    }

    public void setPremium(boolean premium)
    {
        this.premium = premium;
    }

    public boolean hasInAppPurchases()
    {
        return inAppPurchases;
    }

    public void setInAppPurchases(boolean inAppPurchases)
    {
        this.inAppPurchases = inAppPurchases;
    }

    /** The price of a title with in-app purchases carries a footnote mark. */
    public boolean hasFootnote()
    {
        return inAppPurchases;
    }

    /** The installed package, or null when the app is not installed. */
    public PackageInfo getInstalledPackage(Context context)
    {
        try
        {
            // Flags 0 asks for the basic package data only.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    public Intent getLaunchIntent(Context context)
    {
        return createIntent(context);
    }

    /** The package's launch intent, or null when it has none. */
    public Intent createIntent(Context context)
    {
        // The package manager gives null when the package is not installed or has no launcher
        // activity.
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(packageName);
        parcel.writeString(title);
        parcel.writeString(imageUrl);
        parcel.writeParcelable(product, flags);
        // A size then key and version pairs; HashMap order is arbitrary, but the reader stores
        // each pair by key, so order does not matter.
        parcel.writeInt(versions.size());
        for (Map.Entry<String, VersionApproval> entry : versions.entrySet())
        {
            parcel.writeString(entry.getKey());
            parcel.writeParcelable(entry.getValue(), flags);
        }
        parcel.writeDouble(rating);
        parcel.writeInt(ratingCount);
        parcel.writeInt(premium ? 1 : 0);
        parcel.writeInt(inAppPurchases ? 1 : 0);
        parcel.writeString(type);
        parcel.writeString(contentRating);
        // A presence marker, so the reader knows whether the bundle fields follow.
        parcel.writeInt(bundleInfo != null ? 1 : 0);
        if (bundleInfo != null)
        {
            // Only these five bundle fields are written; the reader rebuilds packageNames, id,
            // title and developer itself.
            parcel.writeStringArray(bundleInfo.games);
            parcel.writeString(bundleInfo.contentRating);
            parcel.writeFloat(bundleInfo.price);
            parcel.writeString(bundleInfo.currency);
            parcel.writeString(bundleInfo.purchaseUrl);
        }
    }
}
