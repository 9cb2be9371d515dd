/*
 * Routes key events from a bound tile view. The adapter's listener is read at key time, so a
 * listener set after binding still applies; without one the tile's own onKeyEvent decides.
 */
package tv.zalvetra.console.launcher.discover;

import android.view.KeyEvent;
import android.view.View;

import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo;

class PurchasableKeyListener implements View.OnKeyListener {
    final PurchasableTileAdapter adapter;
    final Object tileInfo;

    PurchasableKeyListener(PurchasableTileAdapter adapter, Object tileInfo) {
        this.adapter = adapter;
        this.tileInfo = tileInfo;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        PurchasableTileInfo info = (PurchasableTileInfo) tileInfo;
        if (adapter.listener != null) {
            return adapter.listener.onTileKey(info, event);
        }
        return info.onKeyEvent(event);
    }
}
