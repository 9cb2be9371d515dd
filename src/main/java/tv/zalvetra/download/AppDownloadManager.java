/*
 * Implements DownloadManager2 on top of the download content provider at
 * DownloadContract.CONTENT_URI. enqueue inserts a row with control 1 and returns its row id with
 * the top bit set, while remove and isActive clear that bit before addressing rows. count,
 * getPosition and moveToFront share one selection that leaves out rows whose control is 3 or 4,
 * ordered by queue_order_hint. restart does not touch the provider; it starts a service once per
 * id. The debug flag is read when the class loads and refreshed through DebugFlagListener.
 */
package tv.zalvetra.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.Arrays;

import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.helpers.SqlWhereBuilder;

/**
 * Download manager backed by the OUYA app download content provider.
 */
public class AppDownloadManager extends DownloadManager2 {

    /**
     * Static and shared by every instance; DebugFlagListener rewrites it whenever ConfigManager
     * reports a change.
     */
    static boolean debugLogging = false;

    static {
        // The observer is registered before the first read, so later configuration changes keep
        // the flag current.
        ConfigManager.addObserver( new DebugFlagListener());
        debugLogging = ConfigManager.isDebug();
    }

    public AppDownloadManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public long enqueue(DownloadRequest downloadRequest) {
        // AppDownloadRequest fills the package or source, priority, title, visibility, caller uid
        // and destination.
        ContentValues contentValues = downloadRequest.toContentValues();
        contentValues.put(DownloadContract.TIME_ADDED_AT, System.currentTimeMillis());
        // new requests are added with control state 1
        contentValues.put(DownloadContract.CONTROL, 1);
        ContentResolver resolver = context.getContentResolver();
        Uri requestUri = resolver.insert(Uri.parse(DownloadContract.CONTENT_URI.toString()),
                contentValues);
        // The inserted row's id is the last path segment of the returned uri; for id 7 the result
        // is 0x8000000000000000 | 7, a negative long.
        long downloadId = markAsQueued(Long.parseLong(requestUri.getLastPathSegment()));
        final Intent intent = new Intent("tv.zalvetra.download.ACTION_DOWNLOAD_QUEUED");
        intent.putExtra("extra_download_id", downloadId);
        // For requests built from a uri, packageName stays null, so the extra is null.
        intent.putExtra("extra_package_name",
                downloadRequest.packageName);
        context.sendBroadcast(intent);
        return downloadId;
    }

    @Override
    public void restart(long... downloadId) {

        if (debugLogging) {
            Log.d("AppDownloadManager", "Restarting download(s)");
        }

        // Both a null and an empty array throw.
        if (null == downloadId || 0 == downloadId.length) {
            throw new IllegalArgumentException("Input param 'downloadIds' can't be null");
        }

        // Each id is forwarded exactly as given; unlike remove, the top bit is not cleared here.
        for (long id : downloadId) {
            //call into the deactivate service
            Intent intent = new Intent("tv.zalvetra.action.DEACTIVATE_DOWNLOAD");
            intent.putExtra("extra_download_id", id);
            intent.setClassName("tv.zalvetra",
                    "tv.zalvetra.provider.app.download.AppDownloadService");
            intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
            context.startService(intent);
        }
    }

    @Override
    public int remove(long... downloadId) {
        if (debugLogging) {
            Log.d("AppDownloadManager", "Removing download(s)");
        }

        if (null == downloadId || 0 == downloadId.length) {
            throw new IllegalArgumentException("input param 'downloadIds' can't be null");
        }

        // Copying keeps the caller's array unchanged when the ids are rewritten below.
        downloadId = Arrays.copyOf(downloadId, downloadId.length);
        String[] args = new String[downloadId.length];
        for (int i = 0; i < downloadId.length; ++i) {
            // An id returned by enqueue, such as 0x8000000000000000 | 7, becomes 7 here.
            downloadId[i] = clearHighBit(downloadId[i]);
            args[i] = Long.toString(downloadId[i]);
        }

        ContentResolver resolver = context.getContentResolver();
        ContentValues deleteValue = new ContentValues();
        // Rows are flagged with mark_deleted = 1 through an update rather than deleted, and the
        // return value is the provider's count of updated rows.
        deleteValue.put(DownloadContract.MARK_DELETED, 1);

        int updatedRows = 0;

        //a single download can be addressed by its row uri, several need an id filter
        if (downloadId.length == 1) {
            Uri deleteUri = Uri.parse(DownloadContract.CONTENT_URI.toString());
            deleteUri = ContentUris.withAppendedId(deleteUri, downloadId[0]);
            updatedRows = resolver.update(deleteUri, deleteValue, null, null);
        } else {
            // The id values are embedded in the where clause itself, which is why the update
            // passes no selection arguments.
            String deleteFilter = buildIdFilter(downloadId, DownloadContract._ID);
            updatedRows = resolver.update(DownloadContract.CONTENT_URI, deleteValue,
                    deleteFilter, null);
        }

        return updatedRows;
    }

    @Override
    public Cursor query2(DownloadQuery arguments) {
        // The cursor comes straight from the query object, and the caller must close it.
        Cursor cursor = arguments.query(context);
        return cursor;
    }

    @Override
    public boolean isActive(long downloadId) {

        downloadId = clearHighBit(downloadId);

        Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, downloadId);
        boolean runStatus = false;

        Cursor cursor = context.getContentResolver()
                .query(uri, DownloadContract.PROJECTION, null, null, null);

        try {
            // Only the first row is examined: the result is true only when control is 1, the value
            // enqueue writes, and false when no row exists.
            while (cursor.moveToNext()) {
                int controlIndex = cursor.getColumnIndex(DownloadContract.CONTROL);
                int controlCode = cursor.getInt(controlIndex);
                runStatus = 1 == controlCode;
                return runStatus;
            }
        } finally {
            cursor.close();
        }

        return runStatus;
    }

    @Override
    public int count() {

        int queueDepth = 0;

        ContentResolver resolver = context.getContentResolver();

        String[] fields = {DownloadContract._ID};
        // Rows whose control is 3 or 4 are excluded; for rows with control 1, 2 and 3 the count is
        // 2.
        String countSelection = "control<>? and control<>?";
        String[] args = {Integer.toString(3),
                Integer.toString(4)};

        Cursor queueCursor = resolver.query(DownloadContract.CONTENT_URI, fields, countSelection,
                args, DownloadContract.QUEUE_ORDER_HINT);

        // A null cursor from the provider yields 0.
        if (null != queueCursor) {
            int total = queueCursor.getCount();
            queueCursor.close();
            return total;
        }

        return queueDepth;
    }

    @Override
    public int getPosition(long downloadId) {

        int queueDepth           = 0;
        int queueEntryStatus    = -1;

        ContentResolver resolver = context.getContentResolver();

        String[] fields = {DownloadContract._ID};
        String countSelection = "control<>? and control<>?";
        String[] args = {Integer.toString(3),
                Integer.toString(4)};

        Cursor queueCursor = resolver.query(DownloadContract.CONTENT_URI, fields, countSelection,
                args, DownloadContract.QUEUE_ORDER_HINT);

        if (null != queueCursor) {

            // Rows are walked in queue_order_hint order, counting those ahead of the match; for
            // ids 5, 9 and 12, id 12 gives 2, and an id not found gives -1.
            if (queueCursor.moveToFirst()) {
                int idColumnIndex = queueCursor.getColumnIndex(DownloadContract._ID);
                do {
                    // The id is compared as given, so only a plain row id without the top bit can
                    // match.
                    if( queueCursor.getInt(idColumnIndex) == downloadId){
                        queueEntryStatus = queueDepth;
                        break;
                    }

                    ++queueDepth;
                } while (queueCursor.moveToNext());
            }

            queueCursor.close();
        }

        return queueEntryStatus;
    }

    @Override
    public void moveToFront(long downloadId) {

        ContentResolver resolver = context.getContentResolver();

        String[] fields = {DownloadContract._ID, DownloadContract.QUEUE_ORDER_HINT};
        String selection = "control<>? and control<>?";
        String[] args = {Integer.toString(3),
                Integer.toString(4)};

        Cursor queueCursor = resolver.query(DownloadContract.CONTENT_URI, fields,
                selection, args, DownloadContract.QUEUE_ORDER_HINT);

        if (null != queueCursor) {

            if (queueCursor.moveToFirst()) {
                int idColumnIndex = queueCursor.getColumnIndex(DownloadContract._ID);
                int queueHintColumnIndex = queueCursor.getColumnIndex(
                        DownloadContract.QUEUE_ORDER_HINT);

                // The first row in hint order is the current front; if it already is the target,
                // nothing is written.
                int front = queueCursor.getInt(idColumnIndex);
                if( front != downloadId){
                    // The target gets a hint one below the front's, so it sorts first; a front
                    // hint of 10 gives the target 9.
                    int queueHint = queueCursor.getInt(queueHintColumnIndex) - 1;
                    ContentValues updateValues = new ContentValues();
                    updateValues.put(DownloadContract.QUEUE_ORDER_HINT, queueHint);
                    String downloadSelection = DownloadContract._ID + "=?";
                    String[] downloadSelectionArgs = new String[] {Long.toString(downloadId)};

                    int affected = resolver.update( DownloadContract.CONTENT_URI, updateValues,
                            downloadSelection, downloadSelectionArgs);

                    // An update touching no rows is only logged; the caller gets no signal.
                    if( 0 == affected){
                        Log.e("AppDownloadManager", "moveToFront - unable to updated download queue ");
                    }
                }
            }

            queueCursor.close();
        }
    }


    @Override
    public DownloadRequest createRequest(Uri uri, DownloadCategory category) {
        AppDownloadRequest request1 = new AppDownloadRequest(uri, category);
        return request1;
    }

    @Override
    public DownloadRequest createRequest(String packageName, String downloadVersion,
                                         DownloadCategory category) {
        AppDownloadRequest request1 = new AppDownloadRequest(packageName, downloadVersion, category);
        return request1;
    }

    @Override
    public DownloadQuery createQuery() {
        AppDownloadQuery appDownloadQuery = new AppDownloadQuery();
        return appDownloadQuery;
    }

    /**
     * Build a WHERE clause which matches the given IDs in the given column
     */
    static String buildIdFilter(long[] downloadIds, String idColumn) {
        // AppDownloadQuery uses this as well, for the _id and download_id columns.
        return SqlWhereBuilder.inCondition(downloadIds, idColumn, true);
    }

    static String joinFilters(String delim, Iterable<String> filters) {
        return SqlWhereBuilder.joinClauses(delim, filters);
    }

    static long clearHighBit(long originalId) {
        // Masking with Long.MAX_VALUE drops only the sign bit: 0x8000000000000000 | 7 gives back
        // 7.
        return Long.MAX_VALUE & originalId;
    }

    public static long markAsQueued(long requestId) {
        // Sets the sign bit, as DownloadManager2.setHighBit does, so a marked id is always
        // negative.
        return 0x8000000000000000L | requestId;
    }
}
