/*
 * Downloads every app of one bundle as an async task. When constructed with a DetailsInfo, the
 * constructor derives bundleGroup and doInBackground goes straight to startDownload. Otherwise
 * doInBackground requests the details path for page through PurchaseServiceConnection, and
 * BundleDetailsCallback fills in details, apps and bundleGroup before it calls startDownload.
 * startDownload hands the title, apps, context, onDone, groupKey and bundleGroup to
 * DownloadApkTask.downloadAll.
 */
package tv.zalvetra.console.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.launcher.store.adapter.DetailsInfo;

public class DownloadBundleTask extends AsyncTask<Void, Void, Void>
{
    private String page;
    /**
     * context, bundleGroup, details and apps are package-private so that BundleDetailsCallback can
     * read and set them.
     */
    Context context;
    String bundleGroup;
    DetailsInfo details;
    List apps;
    private String groupKey;
    private Runnable onDone;

    protected Void doInBackground(final Void... args)
    {
        if (this.details == null) {
            final JSONObject params = new JSONObject();
            try {
                params.put("path", "/api/v1/details");
                params.put("page", this.page);
                // The request carries only path and page; if building the JSON fails, the error is
                // just logged and no download starts.
                PurchaseServiceConnection.getInstance(this.context).requestPurchases(params, new BundleDetailsCallback(this));
            } catch (JSONException e) {
                Log.e("DownloadBundleTask", "Error creating details JSON", e);
            }
        } else {
            startDownload();
        }
        return null;
    }

    public DownloadBundleTask(final String page,
                              final Context context,
                              final String groupKey)
    {
        // Leaves details, apps and onDone null, so the details are always fetched from the server
        // first.
        this(page, context, groupKey, null, null, null);
    }

    public DownloadBundleTask(final String page,
                              final Context context,
                              final String groupKey,
                              final DetailsInfo details,
                              final List apps,
                              final Runnable onDone)
    {
        this.page = page;
        this.context = context;
        this.groupKey = groupKey;
        this.details = details;
        this.apps = apps;
        this.onDone = onDone;
        if (this.details != null) {
            // When details is given, its bundle must be non-null because it is dereferenced here.
            this.bundleGroup = getBundleGroup(this.details.bundle.purchaseUrl);
        }
    }

    public static String getBundleGroup(final String purchaseUrl)
    {
        String bundleGroup = null;
        if (purchaseUrl != null) {
            final Uri uri = Uri.parse(purchaseUrl);
            // A purchaseUrl with developer=d and product=p gives d.p; a missing parameter becomes
            // the text null in its place, and a null URL returns null.
            bundleGroup = String.format("%s.%s", uri.getQueryParameter("developer"), uri.getQueryParameter("product"));
        }
        Log.d("DownloadBundleTask", "Got bundle group: " + bundleGroup);
        return bundleGroup;
    }

    void startDownload()
    {
        DownloadApkTask.downloadAll(details.title, apps, context, onDone, groupKey, bundleGroup);
    }
}
