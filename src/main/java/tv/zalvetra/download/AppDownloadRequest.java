package tv.zalvetra.download;

import android.content.ContentValues;
import android.net.Uri;

/**
 * OUYA enqueuing-related logic
 */
public class AppDownloadRequest extends DownloadRequest {

    public AppDownloadRequest(Uri sourceUri, DownloadCategory category) {
        super(sourceUri, category);
    }

    public AppDownloadRequest(String packageName, String downloadVersion,
                              DownloadCategory category) {
        super(packageName, downloadVersion, category);
    }

    /**
     * Set description of this download.
     *
     * @param description the description
     * @return this object
     */
    @Override
    public DownloadRequest setDescription(CharSequence description) {
        return super.setDescription(description);
    }

    /**
     * Set title of this download.
     *
     * @param title the title
     * @return this object
     */
    @Override
    public DownloadRequest setTitle(CharSequence title) {
        return super.setTitle(title);
    }

    /**
     *
     * @param visible true to show it in the Downloads UI, false otherwise.
     * @return this object
     */
    @Override
    public DownloadRequest setVisibleInDownloadsUi( boolean visible){
        return super.setVisibleInDownloadsUi( visible);
    }

    /**
     * Set the local destination for the downloaded file.
     *
     * @param uri the destination Uri
     * @return this object
     */
    @Override
    public DownloadRequest setDestinationUri(Uri uri) {
        return super.setDestinationUri(uri);
    }

    /**
     * Set the visibility value stored with this request.
     */
    @Override
    public DownloadRequest setVisibility(int visibility) {
        return super.setVisibility(visibility);
    }


    @Override
    ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        // System, CommunityContent and Other store the source URI string in PACKAGE_NAME and need
        // a non-null sourceUri. Application, OTAUpdate and any other category store packageName
        // and downloadVersion.
        switch (category) {

            case System:
            case CommunityContent:
            case Other:
                contentValues.put(DownloadContract.PACKAGE_NAME, sourceUri.toString());
                break;

            //applications and OTA updates are identified by package name and version
            case Application:
            default:
                contentValues.put(DownloadContract.PACKAGE_NAME, packageName);
                contentValues.put(DownloadContract.DOWNLOAD_VERSION, downloadVersion);
                break;
        }


        //package type and priority both come from the category
        contentValues.put(DownloadContract.DOWNLOAD_PRIORITY, category.getPriority());
        // PACKAGE_TYPE also gets the priority, so Application writes 80 to both columns.
        contentValues.put(DownloadContract.PACKAGE_TYPE, category.getPriority());

        // A null title or description is put into the values as null.
        contentValues.put(DownloadContract.OUYA_TITLE, title);
        contentValues.put(DownloadContract.OUYA_DESCRIPTION, description);

        contentValues.put(DownloadContract.OUYA_VISIBILITY, visibility);
        contentValues.put(DownloadContract.OUYA_IS_VISIBLE_IN_DOWLOADS_UI, visibleInDownloadsUi ? 1 : 0);

        // Records the uid of the process that builds the values.
        contentValues.put(DownloadContract.OTHER_UID, android.os.Process.myUid());

        // The destination is written only when set; otherwise the column is left out.
        if( null != destinationUri) {
            contentValues.put(DownloadContract.DESTINATION_URI, destinationUri.toString());
        }

        return contentValues;
    }


}
