/*
 * Builds the three launcher backgrounds from one wallpaper image off the main thread.
 * doInBackground decodes the image at path, falling back to the bundled default when the file is
 * missing or cannot be decoded, scales it to 1920x1080 and draws a different overlay onto the
 * default, home and details bitmaps. Each result is written as a JPEG in the app's files
 * directory, published through OuyaActivity's static background fields and recorded by md5 in the
 * wallpaper preferences; onPostExecute then has the activity apply it only when all of that
 * succeeded.
 */
package tv.zalvetra.console.launcher;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import tv.zalvetra.console.R;

class WallpaperLoadTask extends AsyncTask<Void, Void, Boolean> {
    final OuyaActivity activity;
    private String path;
    private String md5;

    public WallpaperLoadTask(OuyaActivity activity, String path, String md5) {
        this.activity = activity;
        this.path = path;
        this.md5 = md5;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Bitmap baseBitmap = null;
        File backgroundFile = new File(path);

        Resources resources = activity.getResources();
        if (backgroundFile.exists()) {
            baseBitmap = BitmapFactory.decodeFile(path);
            // decodeFile returns null for data it cannot decode, so a corrupt file also gets the
            // default.
            if (baseBitmap == null) {
                // if we fail to load, fall back to the default background
                baseBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.console_launcher_bg)).getBitmap();
            }
        }

        // If we fail to get the custom background, fall back to default
        if (baseBitmap == null) {
            // Covers a path that does not exist.
            baseBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.console_launcher_bg)).getBitmap();
        }

        // Last guard: with no bitmap at all, nothing is saved or published and false is returned.
        if (baseBitmap == null) {
            Log.e(OuyaActivity.logTag, "Unable to load default wallpaper");
            return false;
        }

        Bitmap defaultOverlay = BitmapFactory.decodeResource(resources, R.drawable.bg_overlay);
        Bitmap homeOverlay = BitmapFactory.decodeResource(resources, R.drawable.bg_overlay_home);
        Bitmap detailsOverlay = BitmapFactory.decodeResource(resources, R.drawable.bg_overlay_details);

        // Canvas needs a mutable bitmap, so a mutable copy is made before scaling; the decoded or
        // bundled bitmap itself is never drawn on.
        Bitmap defaultBitmap = baseBitmap.copy(baseBitmap.getConfig(), true);
        // Scales to exactly 1920x1080 whatever the source's aspect ratio, so for example a
        // 1280x1024 image is stretched wider.
        defaultBitmap = Bitmap.createScaledBitmap(
                defaultBitmap,
                1920,
                1080,
                true);

        // Taken from defaultBitmap before any overlay is drawn onto it.
        Bitmap homeBitmap = Bitmap.createBitmap(defaultBitmap);
        Bitmap detailsBitmap = Bitmap.createBitmap(defaultBitmap);

        Canvas defaultCanvas = new Canvas(defaultBitmap);
        defaultCanvas.drawBitmap(defaultOverlay, 0, 0, null);

        Canvas homeCanvas = new Canvas(homeBitmap);
        homeCanvas.drawBitmap(homeOverlay, 0, 0, null);

        Canvas detailsCanvas = new Canvas(detailsBitmap);
        detailsCanvas.drawBitmap(detailsOverlay, 0, 0, null);

        // Fixed names, so each successful load overwrites the previous files.
        File customDefaultFile = new File(activity.getFilesDir(), "bgdefault.jpg");
        File customHomeFile = new File(activity.getFilesDir(), "bghome.jpg");
        File customDetailsFile = new File(activity.getFilesDir(), "bgdetails.jpg");
        try {
            // (int)(0.90 * 100) gives JPEG quality 90.
            defaultBitmap.compress(Bitmap.CompressFormat.JPEG, (int)(0.90 * 100), new FileOutputStream(customDefaultFile));
            homeBitmap.compress(Bitmap.CompressFormat.JPEG, (int)(0.90 * 100), new FileOutputStream(customHomeFile));
            detailsBitmap.compress(Bitmap.CompressFormat.JPEG, (int)(0.90 * 100), new FileOutputStream(customDetailsFile));

            // The static fields and the preference change only after all three streams open; a
            // FileNotFoundException leaves the old md5 in place, so the receiver will try the same
            // wallpaper again.
            OuyaActivity.wallpaperMd5 = md5;
            OuyaActivity.defaultBackground = new BitmapDrawable(resources, defaultBitmap);
            OuyaActivity.homeBackground = new BitmapDrawable(resources, homeBitmap);
            OuyaActivity.detailsBackground = new BitmapDrawable(resources, detailsBitmap);

            SharedPreferences.Editor editor = activity.wallpaperPreferences.edit();
            editor.putString("wallpaper_md5", md5);
            editor.apply();

        } catch (FileNotFoundException e) {
            Log.e(OuyaActivity.logTag, "Unable to save custom wallpapers", e);
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onWallpapersReady(result);
    }

    /**
     * Protected hook run on the main thread; false leaves whatever background the activity already
     * shows.
     */
    protected void onWallpapersReady(Boolean wallpaperFound) {
        if (wallpaperFound) {
            activity.applyBackground();
        }
    }
}
