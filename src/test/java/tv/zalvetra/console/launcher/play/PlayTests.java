package tv.zalvetra.console.launcher.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tv.zalvetra.console.api.store.AppDescription;
import tv.zalvetra.console.launcher.apps.AppVersionStore;
import tv.zalvetra.console.launcher.guide.GuideTests;
import tv.zalvetra.console.launcher.leanback.ListRow;
import tv.zalvetra.console.launcher.leanback.ObjectAdapter;
import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo;
import tv.zalvetra.console.launcher.store.adapter.TagTileInfo;
import tv.zalvetra.host.Settle;

/** The console around the play pages: installed and launched games, favourites, what a page shows. */
final class PlayTests {
    private PlayTests() {
    }

    static void install(String pkg, String version) {
        GuideTests.install(pkg, version);
    }

    static void launched(String pkg, long at) {
        new AppVersionStore(RuntimeEnvironment.getApplication()).recordLaunch(pkg, new Date(at));
    }

    /** What the details page's Favorite button sends. */
    static void favorite(String pkg, String title) throws JSONException {
        Intent add = new Intent("tv.zalvetra.console.action.ADD_FAVORITE");
        add.putExtra("appDescription", new AppDescription(new JSONObject().put("package", pkg).put("title", title)));
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(add, null);
        settle();
    }

    /** Lets the main looper, the tile builder's thread and the stand-ins' answers run until quiet. */
    static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Settle.quiet();
    }

    static String name(Object tile) {
        return tile instanceof TagTileInfo ? ((TagTileInfo) tile).getTitle()
                : ((PurchasableTileInfo) tile).getDescription().getPackageName();
    }

    static List<String> names(ObjectAdapter tiles) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < tiles.size(); i++) {
            out.add(name(tiles.get(i)));
        }
        return out;
    }

    static ObjectAdapter row(Activity discover, int index) {
        ObjectAdapter rows = ReflectionHelpers.getField(discover, "rowAdapter");
        return ((ListRow) rows.get(index)).getAdapter();
    }

    /** The page's rows: header, then the tiles (package of an app, title of a tag). */
    static Map<String, List<String>> rows(Activity discover) {
        ObjectAdapter rows = ReflectionHelpers.getField(discover, "rowAdapter");
        Map<String, List<String>> out = new LinkedHashMap<String, List<String>>();
        for (int i = 0; i < rows.size(); i++) {
            ListRow row = (ListRow) rows.get(i);
            out.put(row.getHeaderItem().getName(), names(row.getAdapter()));
        }
        return out;
    }
}
