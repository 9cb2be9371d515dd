/*
 * Lets an owner handle key events for a purchasable tile; returning true consumes the event.
 */
package tv.zalvetra.console.launcher.discover;

import android.view.KeyEvent;

import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo;

public interface OnTileKeyListener {
    boolean onTileKey(PurchasableTileInfo tile, KeyEvent event);
}
