/*
 * Runs one search against ContentService's bound service; results arrive asynchronously through a
 * SearchCallback built around this task.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

final class SearchTask implements Runnable {
    final ContentService         contentService;
    final String                 query;
    final String                 category;
    /**
     * Filled from the page argument of ContentService.search.
     */
    final int                    offset;
    final int                    limit;
    final SearchListener listener;

    SearchTask(ContentService contentService, String query, String category, int offset, int limit,
            SearchListener listener) {
        this.contentService = contentService;
        this.query = query;
        this.category = category;
        this.offset = offset;
        this.limit = limit;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Needs contentService.service to be set, which runWhenConnected ensures. null goes as
            // the third argument and 2 as the final flags value.
            contentService.service.searchModsWithFlags(query, category, null, offset, limit,
                    new SearchCallback(this), 2);
        } catch (RemoteException e) {
            Log.e(ContentService.LOG_TAG, "Unable to perform search", e);
        }
    }
}
