/*
 * Turns the JSON reply of a store details request into one object, using fromJson as the only way
 * to fill it. The description of this app comes from toAppDescription, which wraps the version
 * uuid in a single "approved" VersionApproval, and findItem looks up one app among a bundle's
 * tiles or returns the app itself.
 */
package tv.zalvetra.console.api.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.ProductType;

/**
 * The store's details of one app (or bundle), read from the reply of /api/v1/details: the
 * promoted product, the apk's file size, the current version and, for a bundle, its apps.
 */
public class AppDetails
{
    public Product product;
    /**
     * Stays null when the reply has no apk object or no fileSize in it.
     */
    public Long fileSize;
    /** The version to download (the details' version uuid). */
    public String versionName;

    private String packageName;
    private String title;
    private boolean premium;
    private boolean inAppPurchases;
    private double rating;
    private int ratingCount;
    private String contentRating;
    /**
     * One AppDescription per tile in the reply's apps array, in array order.
     */
    private final List<AppDescription> items = new ArrayList<AppDescription>();

    /**
     * Reads {title, appPackage, premium, inAppPurchases, suggestedAge, rating {average, count},
     * apk {fileSize}, version {uuid}, promotedProduct {...}, developer {name}, apps [tiles]}.
     */
    public static AppDetails fromJson(JSONObject json) throws JSONException
    {
        AppDetails details = new AppDetails();
        details.packageName = optString(json, "appPackage");
        details.title = optString(json, "title");
        details.premium = json.optBoolean("premium");
        details.inAppPurchases = json.optBoolean("inAppPurchases");
        details.contentRating = optString(json, "suggestedAge");
        JSONObject rating = json.optJSONObject("rating");
        if (rating != null)
        {
            details.rating = rating.optDouble("average", 0);
            details.ratingCount = rating.optInt("count", 0);
        }
        JSONObject apk = json.optJSONObject("apk");
        // The has check keeps fileSize null when it is absent; getLong throws JSONException when
        // the value is not a number, and fromJson passes it on.
        if (apk != null && apk.has("fileSize"))
        {
            details.fileSize = apk.getLong("fileSize");
        }
        JSONObject version = json.optJSONObject("version");
        if (version != null)
        {
            details.versionName = optString(version, "uuid");
        }
        JSONObject promoted = json.optJSONObject("promotedProduct");
        if (promoted != null)
        {
            JSONObject developer = json.optJSONObject("developer");
            float localPrice = (float) promoted.optDouble("localPrice", 0);
            // The price in cents is derived from the local price, so 2.5 gives 250; the
            // developer's name comes from the top-level developer object, not from the product.
            details.product = new Product(optString(promoted, "identifier"), optString(promoted, "name"),
                    Math.round(localPrice * 100), localPrice, optString(promoted, "currency"),
                    (float) promoted.optDouble("originalPrice", 0), promoted.optInt("percentOff", 0),
                    optString(promoted, "description"), developer != null ? optString(developer, "name") : null,
                    ProductType.fromString(optString(promoted, "type")));
        }
        JSONArray apps = json.optJSONArray("apps");
        if (apps != null)
        {
            for (int i = 0; i < apps.length(); i++)
            {
                // getJSONObject throws when an element is not an object, which aborts the whole
                // parse.
                details.items.add(new AppDescription(apps.getJSONObject(i)));
            }
        }
        return details;
    }

    private static String optString(JSONObject json, String key)
    {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    /** The details as an AppDescription of the given package. */
    public AppDescription toAppDescription(String pkg)
    {
        // With no version uuid the map stays empty, so every version getter on the result returns
        // null.
        HashMap<String, VersionApproval> versions = new HashMap<String, VersionApproval>();
        if (versionName != null)
        {
            VersionApproval version = new VersionApproval();
            version.setUuid(versionName);
            version.setContentRating(contentRating);
            versions.put("approved", version);
        }
        // Image, type and bundle info stay unset; only the fields read by fromJson are passed on.
        return new AppDescription(pkg, title, null, product, versions, rating, ratingCount, premium,
                inAppPurchases, null);
    }

    /**
     * The entry of the given app: one of a bundle's apps, or these details themselves when they
     * are the app's; null otherwise.
     */
    public AppDescription findItem(String appId)
    {
        // The bundle's apps are searched before the details' own package; a null appId always
        // gives null.
        for (AppDescription item : items)
        {
            if (appId != null && appId.equals(item.getPackageName()))
            {
                return item;
            }
        }
        if (appId != null && appId.equals(packageName))
        {
            return toAppDescription(appId);
        }
        return null;
    }
}
