package tv.zalvetra.download;

import android.net.Uri;

import java.util.HashMap;

/**
 * Column names and the content URI of the app download provider. Values must match the provider's
 * schema exactly; renaming a string breaks reads and writes of stored rows.
 */
public class DownloadContract {

    private static final String TAG = DownloadContract.class.getSimpleName();
    /**
     * Row URIs are this URI plus the row id, and enqueue parses that id from the URI returned by
     * insert.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://tv.zalvetra.app.download/downloads");


    /**
     * Column set used by isActive and AppDownloadQuery. It refers to constants declared further
     * down. That works only because they are compile-time constants, inlined before class
     * initialization runs.
     */
    public static final String[] PROJECTION =
    {
            DownloadContract._ID,                           //      "_id",
            DownloadContract.DOWNLOAD_VERSION,              //      "download_version",
            DownloadContract.DOWNLOAD_PRIORITY,             //      "download_priority",
            DownloadContract.PACKAGE_TYPE,                  //      "package_type",
            DownloadContract.PACKAGE_NAME,                  //      "package_name",
            DownloadContract.TIME_ADDED_AT,                 //      "time_added_at",
            DownloadContract.DOWNLOAD_ID,                   //      "download_id",
            DownloadContract.CONTROL,                       //      "control",
            DownloadContract.NOTIFICATION_PACKAGE,          //      "notification_package",
            DownloadContract.OTHER_UID,                     //      "other_uid",
            DownloadContract.DESTINATION_URI,               //      "destination_uri",
            DownloadContract.SOURCE_URI,                    //      "source_uri",
            DownloadContract.MARK_DELETED,                  //      "mark_deleted",
            DownloadContract.NUM_RETRIES,                   //      "num_retries",
            DownloadContract.LAST_RETRIED_AT,               //      "last_retried_at",
            DownloadContract.QUEUE_ORDER_HINT,              //      "queue_order_hint",
            DownloadContract.OUYA_TITLE,                    //      "ouya_title",
            DownloadContract.OUYA_DESCRIPTION,              //      "ouya_description",
            DownloadContract.OUYA_MEDIA_TYPE,               //      "ouya_media_type",
            DownloadContract.OUYA_TOTAL_SIZE,               //      "ouya_total_size",
            DownloadContract.OUYA_LOCAL_FILENAME,           //      "ouya_local_filename",
            DownloadContract.OUYA_BYTES_SO_FAR,             //      "ouya_bytes_so_far",
            DownloadContract.OUYA_LAST_MODIFIED_TIMESTAMP,  //      "ouya_last_modified_timestamp",
            DownloadContract.OUYA_STATUS_CODE,              //      "ouya_staus_code",
            DownloadContract.OUYA_VISIBILITY,               //      "ouya_visibility",
            DownloadContract.OUYA_IS_VISIBLE_IN_DOWLOADS_UI,//      "ouya_is_visible_in_downloads_ui",
            DownloadContract.OUYA_REASON,                   //      "ouya_reason",
    };

    /**
     * Maps download column names to their OUYA column equivalents.
     */
    public static final HashMap<String, String> COLUMN_ALIASES = new HashMap<String, String>();

    static {
        // Several aliases share one target: "_data" and "local_filename", "bytes_so_far" and
        // "current_bytes", "total_size" and "total_bytes", and so on. As with PROJECTION, this
        // relies on the targets being compile-time constants; a computed value would still be null
        // here.
        COLUMN_ALIASES.put( "title", DownloadContract.OUYA_TITLE  );
        COLUMN_ALIASES.put( "description", DownloadContract.OUYA_DESCRIPTION  );
        COLUMN_ALIASES.put( "uri", DownloadContract.SOURCE_URI  );
        COLUMN_ALIASES.put( "local_uri", DownloadContract.DESTINATION_URI  );
        COLUMN_ALIASES.put( "status", DownloadContract.OUYA_STATUS_CODE  );
        COLUMN_ALIASES.put( "visibility", DownloadContract.OUYA_VISIBILITY  );
        COLUMN_ALIASES.put( "is_visible_in_downloads_ui", DownloadContract.OUYA_IS_VISIBLE_IN_DOWLOADS_UI  );
        COLUMN_ALIASES.put( "local_filename", DownloadContract.OUYA_LOCAL_FILENAME);
        COLUMN_ALIASES.put( "_data", DownloadContract.OUYA_LOCAL_FILENAME);
        COLUMN_ALIASES.put( "bytes_so_far", DownloadContract.OUYA_BYTES_SO_FAR);
        COLUMN_ALIASES.put( "current_bytes", DownloadContract.OUYA_BYTES_SO_FAR);
        COLUMN_ALIASES.put( "total_size", DownloadContract.OUYA_TOTAL_SIZE);
        COLUMN_ALIASES.put( "total_bytes", DownloadContract.OUYA_TOTAL_SIZE);
        COLUMN_ALIASES.put( "last_modified_timestamp", DownloadContract.OUYA_LAST_MODIFIED_TIMESTAMP);
        COLUMN_ALIASES.put( "lastmod", DownloadContract.OUYA_LAST_MODIFIED_TIMESTAMP);
        COLUMN_ALIASES.put( "media_type", DownloadContract.OUYA_MEDIA_TYPE);
        COLUMN_ALIASES.put( "mimetype", DownloadContract.OUYA_MEDIA_TYPE);
    }

    public static final String OUYA_VISIBILITY =                "ouya_visibility";
    public static final String OUYA_IS_VISIBLE_IN_DOWLOADS_UI = "ouya_is_visible_in_downloads_ui";
    public static final String OUYA_LOCAL_FILENAME =            "ouya_local_filename";
    public static final String OUYA_BYTES_SO_FAR =              "ouya_bytes_so_far";
    public static final String OUYA_TOTAL_SIZE =                "ouya_total_size";
    public static final String OUYA_LAST_MODIFIED_TIMESTAMP =   "ouya_last_modified_timestamp";
    public static final String OUYA_MEDIA_TYPE =                "ouya_media_type";


    /**************************************************************************************/

    /**
     * Content Primary Key
     */
    public static final String _ID = "_id";

    /**
     * Uri of the package to be downloaded
     */
    public static final String SOURCE_URI               = "source_uri";

    /**
     * Final destination for the resulting file containing the requested data,
     * as a context-specific Uri.
     */
    public static final String DESTINATION_URI          = "destination_uri";

    /**
     * Priority of the download, taken from its category
     */
    public static final String DOWNLOAD_PRIORITY        = "download_priority";

    /**
     * Used to differentiate download packages between categories
     */
    public static final String PACKAGE_TYPE             = "package_type";

    /**
     * Package name of the download, or its source URI for non-application categories
     */
    public static final String PACKAGE_NAME             = "package_name";

    /**
     * Time that the download request was added to the queue.
     */
    public static final String TIME_ADDED_AT            = "time_added_at";

    /**
     * Version of the package to be downloaded
     */
    public static final String DOWNLOAD_VERSION         = "download_version";

    /**
     * Indicates the current control state of the download.
     */
    public static final String CONTROL                  = "control";

    /**
     * Status of the download.
     */
    public static final String OUYA_STATUS_CODE                = "ouya_staus_code";

    /**
     * Reason code for the status of the download.
     */
    public static final String OUYA_REASON              = "ouya_reason";

    /**
     * ID of the underlying download
     */
    public static final String DOWNLOAD_ID              = "download_id";

    /**
     * The package name of the requester.
     */
    public static final String NOTIFICATION_PACKAGE     = "notification_package";

    /**
     * The UID of the requesting process.
     */
    public static final String OTHER_UID                = "other_uid";

    /**
     * Title for a download request
     */
    public static final String OUYA_TITLE               = "ouya_title";

    /**
     * Description for a download request
     */
    public static final String OUYA_DESCRIPTION         = "ouya_description";

    /**
     * Indicates the table has marked an entry for deletion.
     */
    public static final String MARK_DELETED             = "mark_deleted";

    public static final String NUM_RETRIES              = "num_retries";

    public static final String LAST_RETRIED_AT          = "last_retried_at";

    /**
     * Sort key of the queue. count, getPosition and moveToFront order by it ascending, and
     * moveToFront lowers one row's value to put that row first.
     */
    public static final String QUEUE_ORDER_HINT          = "queue_order_hint";


}
