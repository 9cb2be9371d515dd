package tv.zalvetra.download;

import android.content.ContentValues;
import android.net.Uri;

/**
 * A generic download request to be submitted to the enqueue process
 */
public abstract class DownloadRequest {

    /**
     * Category of the request; also gives its priority.
     */
    protected DownloadCategory category = DownloadCategory.Other;

    /**
     * URI for the data stream to be downloaded. Only used for the System, CommunityContent and
     * Other categories.
     */
    protected Uri sourceUri = null;

    /**
     * Package name of the Android application to be downloaded. Only used for the Application
     * and OTAUpdate categories.
     */
    protected String packageName = null;

    /**
     * Version of the package to be downloaded. Only used for the Application and OTAUpdate
     * categories.
     */
    protected String downloadVersion = null;

    /**
     * Destination URI for the downloaded data.
     */
    protected Uri destinationUri = null;

    /**
     * Description of the content to be downloaded.
     */
    protected String description = null;

    /**
     * Title of the content to be downloaded.
     */
    protected String title = null;

    /**
     * Defaults to 0 until setVisibility is called, and is stored as given.
     */
    protected int visibility;

    /**
     * Defaults to false and is written as 1 or 0.
     */
    protected boolean visibleInDownloadsUi;

    abstract ContentValues toContentValues();

    /**
     * Leaves packageName and downloadVersion null, so with the Application or OTAUpdate category
     * the request carries no package name.
     */
    public DownloadRequest(Uri sourceUri, DownloadCategory category) {
        this.sourceUri = sourceUri;
        this.category = category;
    }

    /**
     * Leaves sourceUri null. This form must not be used with System, CommunityContent or Other,
     * because AppDownloadRequest calls toString on sourceUri for those.
     */
    public DownloadRequest(String packageName, String downloadVersion, DownloadCategory category) {
        this.packageName = packageName;
        this.downloadVersion = downloadVersion;
        this.category = category;
    }


    /**
     * Set description of this download.
     *
     * @param description the description
     * @return this object
     */
    public DownloadRequest setDescription(CharSequence description) {
        // A null description throws NullPointerException. The text is copied as a String at call
        // time.
        this.description = description.toString();
        return this;
    }

    /**
     * Set title of this download.
     *
     * @param title the title
     * @return this object
     */
    public DownloadRequest setTitle(CharSequence title) {
        // A null title throws NullPointerException. The text is copied as a String at call time.
        this.title = title.toString();
        return this;
    }

    /**
     * Indicates whether this download should be visible in the Downloads UI.
     * @param visible true to show it, false otherwise.
     * @return this object
     */
    public DownloadRequest setVisibleInDownloadsUi( boolean visible){
        this.visibleInDownloadsUi = visible;
        return this;
    }

    /**
     * Set the local destination for the downloaded file.
     *
     * @param destinationUri the destination Uri
     * @return this object
     */
    public DownloadRequest setDestinationUri(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    /**
     * Set the visibility value stored with this request.
     */
    public DownloadRequest setVisibility(int visibility) {
        this.visibility = visibility;
        return this;
    }
}
