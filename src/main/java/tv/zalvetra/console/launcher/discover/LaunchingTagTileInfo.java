/*
 * Tag tile that opens its discover page by starting a view intent for the given URI, using the
 * context passed in at construction.
 */
package tv.zalvetra.console.launcher.discover;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import tv.zalvetra.console.launcher.store.adapter.TagTileInfo;

public class LaunchingTagTileInfo extends TagTileInfo {
    private Context context;

    public LaunchingTagTileInfo(Context context, Uri background, String title, String id) {
        super(background, title, id);
        this.context = context;
    }

    @Override
    public void showDiscoverPage(Uri path) {
        this.context.startActivity(new Intent("android.intent.action.VIEW", path));
    }
}
