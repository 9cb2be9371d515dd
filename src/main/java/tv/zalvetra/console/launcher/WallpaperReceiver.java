/*
 * Reacts to a broadcast carrying a wallpaper path and its md5, and ignores one lacking either
 * extra. A null path reverts to the bundled backgrounds; a non-null path starts a
 * WallpaperLoadTask only when its md5 differs from the one saved in the wallpaper preferences, so
 * resending the current wallpaper does nothing.
 */
package tv.zalvetra.console.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import tv.zalvetra.console.R;

class WallpaperReceiver extends BroadcastReceiver {
    final OuyaActivity activity;

    WallpaperReceiver(OuyaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("background") && intent.hasExtra("backgroundMD5")) {
            String previousMd5 = activity.wallpaperPreferences.getString("wallpaper_md5", null);

            String backgroundPath = intent.getStringExtra("background");
            // hasExtra is true even when the extra's value is null, which is how a clear request
            // arrives.
            if (backgroundPath == null) {
                // user wishes to clear custom background
                if (previousMd5 != null) {
                    // had custom background, clear it
                    SharedPreferences.Editor editor = activity.wallpaperPreferences.edit();
                    // Putting null removes the key, so later reads return the default null.
                    editor.putString("wallpaper_md5", null);
                    editor.apply();

                    // load default background
                    Resources r = activity.getResources();
                    OuyaActivity.defaultBackground = r.getDrawable(R.drawable.bg);
                    OuyaActivity.homeBackground = r.getDrawable(R.drawable.bg_home);
                    OuyaActivity.detailsBackground = r.getDrawable(R.drawable.bg_details);
                }
                // Runs even when no custom wallpaper was recorded, so the activity reapplies its
                // current backgrounds.
                activity.applyBackground();
                // FIXME Load from disk?
            } else {
                String backgroundMd5 = intent.getStringExtra("backgroundMD5");
                // A null new md5 still triggers a load when one is stored, since equals(null) is
                // false.
                if (previousMd5 == null || !previousMd5.equals(backgroundMd5)) {
                    WallpaperLoadTask task = new WallpaperLoadTask(activity, backgroundPath, backgroundMd5);
                    task.execute(new Void[0]);
                }
            }
        }
    }
}
