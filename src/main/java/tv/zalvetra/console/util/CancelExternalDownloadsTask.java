/*
 * Loads download records in the background through the DownloadQueryTask superclass, then on the
 * UI thread cancels all of them. doInBackground delegates to queryDownloads, and onPostExecute
 * passes the result to onDownloadsLoaded, which runs the superclass handling before
 * cancelDownloads. cancelDownloads removes the records from the app download manager service and
 * from the system DownloadManager, then clears the download columns of the matching rows in the
 * bundle content provider.
 */
package tv.zalvetra.console.util;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import tv.zalvetra.download.DownloadManager2;
import tv.zalvetra.common.provider.bundle.BundleContract;

public class CancelExternalDownloadsTask extends DownloadQueryTask
{
    public CancelExternalDownloadsTask(final Context context)
    {
        super(context);
    }

    @Override
    protected ArrayList queryDownloads(final Object... args)
    {
        return super.queryDownloads(args);
    }

    @Override
    protected void onDownloadsLoaded(final ArrayList records)
    {
        super.onDownloadsLoaded(records);
        cancelDownloads(getContext(), records);
    }

    public void cancelDownloads(final Context context, final ArrayList records)
    {
        // A null context skips the whole cancel, and an empty record list also does nothing.
        if (context != null) {
            final DownloadManager2 dm = (DownloadManager2) context.getApplicationContext().getSystemService("ouya_app_download_manager");
            final DownloadManager dmB = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            final ContentResolver resolver = context.getContentResolver();

            if (records.size() > 0) {
                // Parallel arrays indexed like records: record ids go to the app download manager,
                // download ids to the system DownloadManager.
                final long[] recordIds = new long[records.size()];
                final long[] downloadIds = new long[records.size()];

                final ContentValues values;
                final String names;
                int i;

                final String[] names2 = new String[records.size()];
                for (i = 0; i < records.size(); ++i) {
                    final DownloadRecord info = (DownloadRecord) records.get(i);
                    Log.d("CancelExternalDownloadsTask", String.format("Removing download: %s [%d]", info.packageName, info.recordId));
                    recordIds[i] = info.recordId;

                    downloadIds[i] = info.downloadId;
                    // Each package name is wrapped in single quotes so the joined text forms an
                    // SQL IN list; for example, a and b give (package_name IN ('a','b')). The
                    // names go into the selection text, and no selection arguments are bound.
                    names2[i] = "'" + info.packageName + "'";
                }
                names = TextUtils.join(",", names2);
                dm.remove(recordIds);
                dmB.remove(downloadIds);

                // Matching bundle rows get a null download id, downloading version and downloading
                // content rating.
                values = new ContentValues();
                values.putNull("download_id");
                values.putNull("downloading_version");
                values.putNull("downloading_content_rating");
                resolver.update(BundleContract.CONTENT_URI, values,
                        String.format(
                                "(%s IN (%s))",
                                "package_name",
                                names),
                        null);
            }
        }
    }

    @Override
    protected ArrayList doInBackground(final Object... args)
    {
        return queryDownloads(args);
    }

    @Override
    protected void onPostExecute(final ArrayList result)
    {
        onDownloadsLoaded(result);
    }
}
