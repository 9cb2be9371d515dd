/*
 * Turns the ids and statuses set on a DownloadQuery into a provider selection, joins the parts
 * with AND, and returns a cursor over every PROJECTION column in provider order; the caller must
 * close the cursor.
 */
package tv.zalvetra.download;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import tv.zalvetra.helpers.SqlWhereBuilder;

/**
 * OUYA Specific details about querying the download repository
 */
public class AppDownloadQuery extends DownloadQuery {

    /**
     * Starts false, so ids are matched against _id after their top bit is cleared; when true they
     * would be matched against download_id as given.
     */
    private boolean useDownloadId = false;

    /**
     * Performs a database query and returns a cursor. The application is responsible for closing
     * the cursor when done.
     *
     */
    @Override
    Cursor query(Context context) {

        Uri baseUri = DownloadContract.CONTENT_URI;

        List<String> selections = new ArrayList<String>();

        if (null != ids) {
            if (useDownloadId) {
                String downloadIdFilter = AppDownloadManager.buildIdFilter(ids,
                        DownloadContract.DOWNLOAD_ID);
                selections.add(downloadIdFilter);
            } else {

                // The top bit is cleared in place, in the same array passed to setIds, so the
                // caller's ids change too; 0x8000000000000000 | 7 becomes 7.
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = AppDownloadManager.clearHighBit(ids[i]);
                }

                String downloadIdFilter = AppDownloadManager.buildIdFilter(ids,
                        DownloadContract._ID);
                selections.add(downloadIdFilter);
            }
        }

        // Statuses are matched against the control column, the same values the manager writes.
        if (null != statuses) {
            selections.add(
                    SqlWhereBuilder.inCondition(statuses, DownloadContract.CONTROL, true));
        }

        ContentResolver cr = context.getContentResolver();

        // With no ids and no statuses the selection is null, and every row is returned.
        String selection = (selections.size() > 0) ?
                AppDownloadManager.joinFilters(" AND ", selections) : null;

        Cursor cursor = cr.query(baseUri, DownloadContract.PROJECTION,
                selection, null, null );

        return cursor;
    }



}
