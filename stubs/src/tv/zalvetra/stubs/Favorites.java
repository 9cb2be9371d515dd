// Stand-in for the framework app's FavoritesReceiver (tv.zalvetra/tv.zalvetra.console.service.user.FavoritesReceiver): keeps the favourite games, answering the ordered favourites broadcasts.
package tv.zalvetra.stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.zalvetra.console.api.store.AppDescription;

/**
 * ADD_FAVORITE (extra appDescription), REMOVE_FAVORITE and IS_FAVORITE (extra packageName) answer the
 * result extra "favorite"; GET_FAVORITES answers "favorites", the list of AppDescriptions.
 */
public class Favorites extends BroadcastReceiver {
    public static final String GET = "tv.zalvetra.console.action.GET_FAVORITES";
    public static final String ADD = "tv.zalvetra.console.action.ADD_FAVORITE";
    public static final String REMOVE = "tv.zalvetra.console.action.REMOVE_FAVORITE";
    public static final String IS = "tv.zalvetra.console.action.IS_FAVORITE";

    private final Map<String, AppDescription> favorites = new LinkedHashMap<String, AppDescription>();

    public IntentFilter filter() {
        IntentFilter f = new IntentFilter(GET);
        f.addAction(ADD);
        f.addAction(REMOVE);
        f.addAction(IS);
        return f;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle result = getResultExtras(true);
        String action = intent.getAction();
        synchronized (favorites) {
            if (GET.equals(action)) {
                result.putParcelableArrayList("favorites", new ArrayList<Parcelable>(favorites.values()));
            } else if (ADD.equals(action)) {
                intent.setExtrasClassLoader(AppDescription.class.getClassLoader());
                AppDescription app = intent.getParcelableExtra("appDescription");
                if (app != null) {
                    favorites.put(app.getPackageName(), app);
                }
                result.putBoolean("favorite", app != null);
            } else if (REMOVE.equals(action)) {
                favorites.remove(intent.getStringExtra("packageName"));
                result.putBoolean("favorite", false);
            } else if (IS.equals(action)) {
                result.putBoolean("favorite", favorites.containsKey(intent.getStringExtra("packageName")));
            }
        }
        setResultExtras(result);
    }
}
