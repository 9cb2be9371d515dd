/*
 * Searches a set of store tiles by title for a search box, filtering by the stored content rating.
 * Each query either rescans all tiles or, when it extends the previous query, narrows the previous
 * results in place. The list reaches the listener either way, and setTiles must supply the tiles
 * before a rescan.
 */
package tv.zalvetra.console.launcher.play;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import tv.zalvetra.console.launcher.SearchResult;
import tv.zalvetra.console.launcher.SearchResultsListener;
import tv.zalvetra.console.launcher.SearchSource;
import tv.zalvetra.console.launcher.store.ContentRating;
import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo;
import tv.zalvetra.console.launcher.store.adapter.TileInfo;

public class TagSearchFilter implements SearchSource {
    private Collection mTiles;
    private ContentRating mContentRating;
    private String mLastQuery;
    private ArrayList mExistingResults;

    @Override
    public void startSearch(String query, SearchResultsListener listener) {
        // A null query reports null results and leaves the saved query and results as they were.
        if (query == null) {
            listener.onResults(null, null, false);
        } else {
            // A rescan happens when there is no earlier query or the new one does not extend it:
            // after "ma", the query "mar" narrows but "mo" rescans.
            if (mLastQuery == null || mLastQuery.length() <= 0 || !query.startsWith(mLastQuery)) {
                mExistingResults = new ArrayList();

                for (TileInfo tileInfo : (Collection<TileInfo>) mTiles) {
                    if (tileInfo instanceof PurchasableTileInfo) {
                        PurchasableTileInfo purchasableTile = (PurchasableTileInfo) tileInfo;
                        // Only purchasable tiles are matched, by case-insensitive title substring
                        // and by the rating check.
                        if (purchasableTile.getTitle().toLowerCase().contains(query.toLowerCase()) && ContentRating.isAllowedFor(this.mContentRating, purchasableTile.getDescription())) {
                            mExistingResults.add(new SearchResult(purchasableTile.getDescription()));
                        }
                    }
                }
            } else {
                // A longer query only narrows the previous results, also ignoring case.
                Iterator<SearchResult> iterator = mExistingResults.iterator();
                while (iterator.hasNext()) {
                    if (!iterator.next().title.toLowerCase().contains(query.toLowerCase())) {
                        iterator.remove();
                    }
                }
            }
            // The listener gets the same list object that later narrowing edits.
            mLastQuery = query;
            listener.onResults(mExistingResults, query, false);
        }
    }

    @Override
    public void onResultSelected(ContentRating contentRating) {
        mContentRating = contentRating;
    }

    public void setTiles(Collection collection) {
        mTiles = collection;
    }
}
