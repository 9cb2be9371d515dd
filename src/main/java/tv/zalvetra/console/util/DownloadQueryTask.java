/*
 * Runs a download-provider query off the main thread and hands the rows to onDownloadsLoaded on
 * the main thread. doInBackground calls queryDownloads, which selects rows whose destination lies
 * under external storage, that aren't marked deleted and that have one of four control values.
 * Each row becomes a DownloadRecord. Subclasses override onDownloadsLoaded, or doInBackground, to
 * use the list.
 */
package tv.zalvetra.console.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.zalvetra.download.DownloadContract;
import tv.zalvetra.download.DownloadManager2;

public class DownloadQueryTask extends AsyncTask<Object, Integer, ArrayList> {

    /**
     * A weak reference, so a pending task doesn't keep the Context alive; getContext returns null
     * once the Context has been collected.
     */
    private WeakReference<Context> contextRef;
    public DownloadQueryTask(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    public Context getContext() {
        return contextRef.get();
    }

    protected ArrayList queryDownloads(Object... params) {
        String[] projection = new String[] {
                "_id",
                "download_id",
                "package_name",
        };

        // Query the downloads database to see what packages are currently downloading
        int[] desiredStates = new int[] {
                2,
                5,
                0,
                1,
        };
        StringBuilder whereIn = new StringBuilder();
        for (int state : desiredStates) {
            whereIn.append(state).append(",");
        }
        // For {2, 5, 0, 1} the builder holds "2,5,0,1," and this leaves "2,5,0,1" for the IN
        // clause. The array must not be empty, since deleteCharAt(-1) would throw.
        whereIn.deleteCharAt(whereIn.length() - 1); // remove trailing comma

        String statuses = String.format("%s LIKE ? AND %s IS NOT 1 AND %s IN (%s)",
                "destination_uri",
                "mark_deleted",
                "control",
                whereIn.toString());

        // %% is a literal percent sign, so the argument is "%" + path + "%" and LIKE matches any
        // destination that contains the external storage path.
        String[] selectionArgs = new String[] {
                String.format("%%%s%%", Environment.getExternalStorageDirectory().getAbsolutePath())
        };

        ArrayList downloads = new ArrayList();
        Context context = contextRef.get();
        // A collected Context gives null rather than an empty list, and onDownloadsLoaded receives
        // that null.
        if (context == null) {
            return null;
        }
        Cursor c = context.getContentResolver().query(DownloadContract.CONTENT_URI,
                                                      projection, statuses, selectionArgs, null);

        if (c != null) {
            try {
                while (c.moveToNext()) {
                    int indexRecordId = c.getColumnIndex("_id");
                    int indexDownloadId = c.getColumnIndex("download_id");
                    int indexPackageName = c.getColumnIndex("package_name");

                    DownloadRecord t = new DownloadRecord();
                    // _id is passed through DownloadManager2.setHighBit before it is stored, while
                    // download_id is stored as read.
                    t.recordId = DownloadManager2.setHighBit(c.getLong(indexRecordId));
                    t.downloadId = c.getLong(indexDownloadId);
                    t.packageName = c.getString(indexPackageName);

                    downloads.add(t);
                }
            }
            finally {
                c.close();
            }
        }

        return downloads;
    }

    // Main call method overridable by subclasses
    @Override
    protected ArrayList doInBackground(Object... params) {
        return queryDownloads(params);
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        onDownloadsLoaded(result);
    }

    // Subclass overridable method for when the download list is returned
    protected void onDownloadsLoaded(ArrayList downloads) { }
}
