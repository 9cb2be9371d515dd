/*
 * Receives the final result of the favorites ordered broadcast and starts a PlayTilesTask with the
 * list it carries, passing on the rating and event adapter given at construction.
 */
package tv.zalvetra.console.launcher.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.zalvetra.console.launcher.store.ContentRating;
import tv.zalvetra.console.launcher.store.StoreEventAdapter;

final class FavoritesReceiver extends BroadcastReceiver {

    final ContentRating contentRating;

    final StoreEventAdapter eventAdapter;

    FavoritesReceiver(ContentRating contentRating, StoreEventAdapter storeEventAdapter) {
        this.contentRating = contentRating;
        this.eventAdapter = storeEventAdapter;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // getResultExtras(true) gives an empty Bundle when no receiver set extras, so the list is
        // then null and the task leaves out the favorites row.
        new PlayTilesTask(context, this.contentRating, this.eventAdapter, getResultExtras(true).getParcelableArrayList("favorites")).execute(new Void[0]);
    }
}
