/*
 * Single place where store tiles get Picasso; Picasso.with returns the library's process-wide
 * instance and creates it on the first call.
 */
package tv.zalvetra.console.launcher.store;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Hands out the shared Picasso instance used for store tiles.
 */
public class PicassoProvider {
    public static Picasso getPicasso(Context context) {
        return Picasso.with(context);
    }
}
