/*
 * Maps an AppDescription to its kind of tile info, and a tile info to a matching tile view.
 */
package tv.zalvetra.console.launcher.store.adapter;

import android.content.Context;
import android.os.Handler;

import tv.zalvetra.console.api.store.AppDescription;

public class TileFactory {
    static public TileInfo getTileInfo(AppDescription app, Context context) {
        return getTileInfo(app, context, null);
    }

    static public TileInfo getTileInfo(AppDescription app, Context context, Handler thumbnailHandler) {
        // app.isBundle() alone picks bundle or app tile info. The thumbnail handler is passed through
        // unchanged and may be null.
        if (app.isBundle()) {
            return new BundleTileInfo(app, context, thumbnailHandler);
        } else {
            return new AppTileInfo(app, context, thumbnailHandler);
        }
    }

    static public TileView getTileView(TileInfo info, Context context) {
        // A null info throws NullPointerException here.
        Class tileViewType = info.getClass();
        TileView tile = null;

        // The exact class is compared, so a subclass of either info type, like any other TileInfo,
        // reaches the RuntimeException branch.
        if (BundleTileInfo.class == tileViewType) {
            tile = new PurchasableTileView(context);
        } else if (AppTileInfo.class == tileViewType) {
            tile = new AppTileView(context);
        } else {
            throw new RuntimeException("Unknown tile type for view.");
        }

        return tile;
    }
}
