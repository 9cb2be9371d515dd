/*
 * Store details data is held here in a shape fastjson can fill from JSON, where the annotations
 * map the JSON keys onto Java field names. getAppDescription turns one detail record into an
 * AppDescription. For a bundle it uses BundleData.getBundleInfo, and otherwise it builds a single
 * version approval. The static buildAppDescriptions does the same for a list of AppData entries,
 * with each app getting a "submitted" approval instead.
 */
package tv.zalvetra.console.launcher.store.adapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import com.alibaba.fastjson.annotation.JSONField;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.ProductType;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.api.store.VersionApproval;

public class DetailsInfo {

    public AppData[] apps;
    public ApkData apk;
    public ProductData promotedProduct;
    public DeveloperData developer;
    public String title;
    public String description;
    /**
     * Starts as true, so details are muted unless the JSON sets this to false.
     */
    public boolean muted = true;
    public MediaTile[] mediaTiles;
    public Button[] buttons;
    public String appUrl;
    public String appPackage;
    public String gameTitle;
    public String twitterHandle;
    public Integer likes;
    public String suggestedAge;
    public VersionData version;
    public RatingData rating;
    public boolean premium;
    public boolean inAppPurchases;
    public String type;
    public BundleData bundle;
    public String ccUrl;
    public String location;
    public long firstPublishedAt;
    public int fileSize;
    public int revision;
    public String website;
    public String author;
    public String[] metaData;

    public static class ApkData {
        public long publicSize;
        public long nativeSize;
        public long fileSize;
        public String md5sum;
    }

    public static class VersionData {
        public long publishedAt;
        public String number;
        public String uuid;
    }

    public static class DeveloperData {
        public String name;
        public String url;
        public boolean founder;
    }

    public static class ProductData {
        public String identifier;
        public String name;
        public float localPrice;
        public float originalPrice;
        public int percentOff;
        public String description;
        public String currency;
        /**
         * The JSON key "type" is stored as raw text, and getType parses it again through
         * ProductType.fromString on every call.
         */
        @JSONField(name = "type")
        public String typeName;

        public ProductType getType() {
            return ProductType.fromString(typeName);
        }
    }

    public static class AppVersionData {
        public AppVersionApkData apk;
        public String uuid;
        public String versionNumber;
    }

    public static class AppVersionApkData {
        public String md5sum;
    }

    public static class AppData {
        /**
         * The JSON key is "package", which is a reserved word in Java, so the field needs another
         * name.
         */
        @JSONField(name = "package")
        public String packageName;
        public String title;
        public String image;
        public String url;
        public AppVersionData latestVersion;
        public RatingData rating;
        public String contentRating;
        public boolean premium;
        public boolean inAppPurchases;
        public String type;
        public ProductData promotedProduct;
        /**
         * The "updated_at" value is read into an int as it is sent, with no unit conversion.
         */
        @JSONField(name = "updated_at")
        public int updatedAt;
    }

    public static class MediaTile {

        public static class MediaUrls {
            public String full;
            public String thumbnail;
        }

        public String caption;
        public MediaUrls urls;
        public String type;
        public String url;
    }

    public static class Button {
        public String text;
        @JSONField(name = "on_text")
        public String onText;
        public String url;
        public boolean status;
        @JSONField(name = "status_url")
        public String statusUrl;
        @JSONField(name = "off_url")
        public String offUrl;
        public Boolean bold;
    }

    public static class BundleData {
        public String[] games;
        public AppData[] apps;
        public String contentRating;
        public float price;
        public String currency;
        public String purchaseUrl;
        public boolean purchased;

        /**
         * Copies only the games, the content rating, the price, the currency and the purchase URL;
         * apps and purchased are not carried over. games must be non-null, since its length is
         * read without a check. init() is called last, after every copied field is set.
         */
        AppDescription.BundleInfo getBundleInfo() {
            AppDescription.BundleInfo bundleInfo = new AppDescription.BundleInfo();

            bundleInfo.games = new String[games.length];
            for (int index = 0; index < games.length; index++)
                bundleInfo.games[index] = games[index];

            bundleInfo.contentRating = contentRating;
            bundleInfo.price = price;
            bundleInfo.currency = currency;

            bundleInfo.purchaseUrl = purchaseUrl;
            bundleInfo.init();

            return bundleInfo;
        }
    }

    /**
     * The package name comes from the caller rather than from appPackage. The icon URL is passed
     * as null.
     */
    public AppDescription getAppDescription(String packageName) {
        Product productPromotion = null;
        if (promotedProduct != null) {
            // developer must be non-null whenever promotedProduct is present, because
            // developer.name is read here. The third argument is 0 here, while
            // buildAppDescriptions passes localPrice times 100.
            productPromotion = new Product(
                promotedProduct.identifier,
                promotedProduct.name,
                0,
                promotedProduct.localPrice,
                promotedProduct.currency,
                promotedProduct.originalPrice,
                promotedProduct.percentOff,
                promotedProduct.description,
                developer.name,
                promotedProduct.getType()
            );
        }

        // Only a non-bundle record gets an approval map. A bundle gets a null map, and its
        // BundleInfo is passed instead.
        HashMap<String, VersionApproval> versionCodeHash = null;
        if (bundle == null) {
            versionCodeHash = new HashMap<String, VersionApproval>(1);
            VersionApproval versionApproval = new VersionApproval();
            // If version is null, the calendar keeps the current time, so the approval date is
            // "now" and the uuid is left unset.
            Calendar calendar = Calendar.getInstance();
            if (version != null) {
                versionApproval.setUuid(version.uuid);
                // publishedAt holds seconds and Calendar expects milliseconds, so 1700000000
                // becomes 1700000000000.
                calendar.setTimeInMillis(version.publishedAt * 1000L);
            }
            versionApproval.setContentRating(suggestedAge);
            // Formatting uses the device's default time zone. For example, publishedAt 0 on a
            // device set to UTC gives "1970-01-01 00:00:00".
            versionApproval.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime()));
            // The single entry goes under "approved", while the list builder files its entries
            // under "submitted".
            versionCodeHash.put("approved", versionApproval);
        }

        // With no rating data, the description gets an average of 0.0 and a count of 0.
        float ratingAverage = 0.0f;
        int ratingCount = 0;
        if (rating != null) {
            ratingAverage = rating.average;
            ratingCount = rating.count;
        }

        AppDescription.BundleInfo bundleInfo = null;
        if (bundle != null) {
            bundleInfo = bundle.getBundleInfo();
        }

        return new AppDescription(
                packageName,
                title,
                null, // iconURL
                productPromotion,
                versionCodeHash,
                ratingAverage,
                ratingCount,
                premium,
                inAppPurchases,
                type,
                bundleInfo);
    }

    /**
     * A null array gives an empty list rather than null. Every element needs non-null
     * latestVersion and rating, because both are read without checks.
     */
    public static ArrayList<AppDescription> buildAppDescriptions(AppData[] apps) {
        ArrayList<AppDescription> appDescriptions = new ArrayList<AppDescription>();
        if (apps != null) {
            for (AppData appData : apps) {
                Product productPromotion = null;
                if (appData.promotedProduct != null) {
                    productPromotion = new Product(
                        appData.promotedProduct.identifier,
                        appData.promotedProduct.name,
                        (int) (appData.promotedProduct.localPrice * 100),
                        appData.promotedProduct.localPrice,
                        appData.promotedProduct.currency,
                        appData.promotedProduct.originalPrice,
                        appData.promotedProduct.percentOff,
                        appData.promotedProduct.description,
                        null, //developer name
                        appData.promotedProduct.getType()
                    );
                }

                // Each app gets its own map with one "submitted" entry, which also carries the
                // tile image, unlike the detail-page approval.
                HashMap<String, VersionApproval> versionCodeHash = new HashMap<String, VersionApproval>();
                VersionApproval versionApproval = new VersionApproval();
                versionApproval.setUuid(appData.latestVersion.uuid);
                versionApproval.setContentRating(appData.contentRating);
                versionApproval.setImage(appData.image);
                versionCodeHash.put("submitted", versionApproval);

                // Uses the AppDescription constructor without bundle info, so list entries never
                // describe a bundle.
                appDescriptions.add(
                    new AppDescription(
                        appData.packageName,
                        appData.title,
                        appData.image,
                        productPromotion,
                        versionCodeHash,
                        appData.rating.average,
                        appData.rating.count,
                        appData.premium,
                        appData.inAppPurchases,
                        appData.type
                    )
                );

            }
        }
        return appDescriptions;
    }
}
