/*
 * Builds the Play screen JSON off the main thread and hands it to CacheTicklerService on
 * completion. doInBackground puts every tile into one flat tiles array and describes each row by
 * the indices of its tiles in that array, so a running counter must advance exactly once per tile
 * put. The optional community-content tile depends on hasCommunityContent. That method blocks the
 * background thread on lock until ModCountCallback sets modsFound or three seconds pass.
 */
package tv.zalvetra.console.launcher.play;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.content.ContentService;
import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.AppQueueComparator;
import tv.zalvetra.console.launcher.store.CacheTicklerService;
import tv.zalvetra.console.launcher.store.ContentRating;
import tv.zalvetra.console.launcher.store.StoreEventAdapter;
import tv.zalvetra.console.util.AppsUtils;

class PlayTilesTask extends AsyncTask<Void, Void, JSONObject> {

    private Context context;
    private ContentRating mContentRating;
    private List mFavoriteGames;

    /**
     * This monitor is shared with ModCountCallback: the callback sets modsFound and notifies under
     * it, and hasCommunityContent waits on it.
     */
    final Object lock = new Object();

    private StoreEventAdapter mEventAdapter;

    private ContentService contentService;

    /**
     * Null means the search has not answered yet; ModCountCallback sets it to true or false.
     */
    Boolean modsFound = null;

    public PlayTilesTask(Context context, ContentRating contentRating, StoreEventAdapter storeEventAdapter, List list) {
        this.context = context;
        this.mContentRating = contentRating;
        this.mEventAdapter = storeEventAdapter;
        this.mFavoriteGames = list;
        this.contentService = ContentService.getInstance(context);
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        List apps = AppsUtils.getAllApps(this.context);
        // Sorting before the loop fixes the order of the recently played row, since tiles are
        // appended in sorted order.
        Collections.sort(apps, new AppQueueComparator(this.context, true));
        JSONObject result = new JSONObject();
        try {
            JSONArray tiles = new JSONArray();
            JSONArray rows = new JSONArray();
            result.put("title", this.context.getString(R.string.play));
            JSONObject recentRow = new JSONObject();
            recentRow.put("title", this.context.getString(R.string.play_recently_played));
            recentRow.put("ranked", false);
            recentRow.put("showPrice", false);
            JSONArray recentTiles = new JSONArray();
            Iterator iterator = apps.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                tiles.put(PlayJsonBuilder.buildAppTile((AppDescription) iterator.next()));
                // Each row entry is an index into tiles; with three apps the recent row holds 0, 1
                // and 2, and i ends at 3.
                recentTiles.put(i);
                i++;
            }
            recentRow.put("tiles", recentTiles);
            // The recent row is left out when the app list is empty, and the counter still matches
            // because no tiles were added.
            if (recentTiles.length() > 0) {
                rows.put(recentRow);
            }
            // Favorites continue the same counter; after three apps, two favorites take indices 3
            // and 4.
            if (this.mFavoriteGames != null && this.mFavoriteGames.size() > 0) {
                JSONObject favoritesRow = new JSONObject();
                favoritesRow.put("title", this.context.getString(R.string.play_favorites));
                favoritesRow.put("ranked", false);
                favoritesRow.put("showPrice", false);
                JSONArray favoriteTiles = new JSONArray();
                Iterator favoritesIterator = this.mFavoriteGames.iterator();
                while (favoritesIterator.hasNext()) {
                    tiles.put(PlayJsonBuilder.buildAppTile((AppDescription) favoritesIterator.next()));
                    favoriteTiles.put(i);
                    i++;
                }
                favoritesRow.put("tiles", favoriteTiles);
                rows.put(favoritesRow);
            }
            JSONObject playRow = new JSONObject();
            playRow.put("title", this.context.getString(R.string.play));
            playRow.put("ranked", false);
            playRow.put("showPrice", false);
            JSONArray playTiles = new JSONArray();
            // The category row always holds purchased, downloads and alphabetical, with community
            // content placed after purchased only when found. Continuing the example, purchased is
            // 5, community is 6 if present, then downloads is 6 or 7 and alphabetical is 7 or 8.
            tiles.put(PlayJsonBuilder.buildTagTile(this.context.getString(R.string.play_purchased), "purchased"));
            playTiles.put(i);
            int i2 = i + 1;
            if (hasCommunityContent()) {
                tiles.put(PlayJsonBuilder.buildTagTile(this.context.getString(R.string.community_content), "communityContent"));
                playTiles.put(i2);
                i2++;
            }
            tiles.put(PlayJsonBuilder.buildTagTile(this.context.getString(R.string.recent_downloads_category), "downloads"));
            playTiles.put(i2);
            int i3 = i2 + 1;
            tiles.put(PlayJsonBuilder.buildTagTile(this.context.getString(R.string.play_alphabetical), "alphabetical"));
            playTiles.put(i3);
            playRow.put("tiles", playTiles);
            rows.put(playRow);
            result.put("tiles", tiles);
            result.put("rows", rows);
        } catch (JSONException e) {
            Log.e(PlayJsonBuilder.TAG, "Unable to build PLAY response", e);
        }
        return result;
    }

    // Only without a content rating; waits up to three seconds for the mod search to answer.
    private boolean hasCommunityContent() {
        if (this.mContentRating != null) {
            return false;
        }
        // If the search answers before the check below, modsFound is already set and the wait is
        // skipped.
        this.contentService.listAllInstalled(new ModCountCallback(this));
        if (this.modsFound == null) {
            try {
                synchronized (this.lock) {
                    this.lock.wait(3000);
                }
            } catch (InterruptedException e) {
                Log.e(PlayJsonBuilder.TAG, "Interrupted checking mod count", e);
                e.printStackTrace();
            }
        }
        // A timeout or interruption leaves modsFound null, which counts as no community content.
        return this.modsFound != null && this.modsFound.booleanValue();
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // This runs on the main thread; doInBackground always returns its result object, because
        // an exception only stops it from being filled further.
        if (jsonObject != null) {
            CacheTicklerService.visitDiscoverPage(this.context, jsonObject, this.mContentRating, this.mEventAdapter);
        }
    }
}
