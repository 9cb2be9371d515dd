package tv.zalvetra.download;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Download manager API for queuing, querying and controlling downloads.
 */
public abstract class DownloadManager2 {
    /**
     * Subclasses use this for content resolver access and broadcasts.
     */
    protected Context context;

    public DownloadManager2(Context context) {
        this.context = context;
    }

    public abstract int count();

    /**
     * Sets bit 63, the marker for queued ids. setHighBit(42) is 0x800000000000002A, a negative
     * long.
     */
    public static long setHighBit( long originalId) {
        return (1L << 0x3F) | originalId;
    }

    /**
     * Performs a database query and returns a cursor. The application is responsible for closing
     * the cursor when done.
     */
    public abstract Cursor query2(DownloadQuery ouyaDownloadQuery);

    public abstract long enqueue(DownloadRequest repository);

    public abstract void restart(long... downloadIds);

    public abstract boolean isActive(long downloadId);
    
    public abstract int getPosition(long downloadId);

    public abstract int remove(long... downloadIds);

    public abstract void moveToFront(long downloadId);

    /**
     * Creates a download request for the given source URI.
     */
    public abstract DownloadRequest createRequest(Uri uri, DownloadCategory category);

    /**
     * Creates a download request for the given package name and version.
     */
    public abstract DownloadRequest createRequest(String packageName, String downloadVersion, DownloadCategory category);

    public abstract DownloadQuery createQuery();
};
