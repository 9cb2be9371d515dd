/*
 * Runs a case-insensitive title search over the app tiles in an ItemRowAdapter and hands the
 * matches to a SearchResultsListener. A query that extends the previous non-empty one narrows the
 * last matches. Any other query rescans the adapter, keeping only app tiles allowed by the content
 * rating stored through onResultSelected.
 */
package tv.zalvetra.console.launcher.bucket;

import java.util.ArrayList;
import java.util.Iterator;

import tv.zalvetra.console.launcher.SearchResult;
import tv.zalvetra.console.launcher.SearchResultsListener;
import tv.zalvetra.console.launcher.SearchSource;
import tv.zalvetra.console.launcher.leanback.ItemRowAdapter;
import tv.zalvetra.console.launcher.store.ContentRating;
import tv.zalvetra.console.launcher.store.adapter.AppTileInfo;

public class AppSearchFilter implements SearchSource {

    private ItemRowAdapter adapter;
    private ArrayList matches;
    private String query;
    private ContentRating store;

    public AppSearchFilter(ItemRowAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startSearch(String query, SearchResultsListener listener) {
        if (query == null) {
            listener.onResults(null, null, false);
        } else {
            // Example: after "ga", the query "gam" filters the earlier matches; going back to "g"
            // or starting from an empty query rescans. Narrowing does not recheck the content
            // rating.
            if (this.query != null && this.query.length() > 0 && query.startsWith(this.query)) {
                // A new list, so the one already handed to the listener is left as it was.
                matches = new ArrayList(matches);
                Iterator iterator = matches.iterator();
                while (iterator.hasNext()) {
                    SearchResult result = (SearchResult) iterator.next();
                    if (!result.title.toLowerCase().contains(query.toLowerCase())) {
                        iterator.remove();
                    }
                }
            } else {
                matches = new ArrayList();
                for (int i = 0; i < adapter.size(); i++) {
                    Object rowObject = adapter.get(i);
                    if (rowObject instanceof AppTileInfo) {
                        AppTileInfo tileInfo = (AppTileInfo)rowObject;
                        // Non-app rows are skipped; the rating check uses whichever rating was
                        // last passed to onResultSelected, which is null until then.
                        if (tileInfo.getTitle().toLowerCase().contains(query.toLowerCase()) && ContentRating.isAllowedFor(store, tileInfo.getDescription())) {
                            matches.add(new SearchResult(tileInfo.getDescription()));
                        }
                    }
                }
            }
            // Remembered only after filtering, so the next call compares against the query that
            // produced the current matches.
            this.query = query;
            listener.onResults(matches, query, false);
        }
    }

    @Override
    public void onResultSelected(ContentRating contentRating) {
        this.store = contentRating;
    }
}
