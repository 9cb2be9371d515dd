/*
 * Presenter for mod tiles: it creates ModTileView views and, on bind, attaches the tile info plus
 * a key listener that forwards keys to that info.
 */
package tv.zalvetra.console.launcher.discover;

import android.view.View;
import android.view.ViewGroup;

import tv.zalvetra.console.launcher.leanback.ViewHolder;
import tv.zalvetra.console.launcher.store.adapter.ModTileView;
import tv.zalvetra.console.launcher.store.adapter.TileInfo;

public class ModTilePresenter extends TilePresenter {
    @Override
    protected View createView(ViewGroup parent) {
        return new ModTileView(parent.getContext());
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, Object item) {
        super.onBindViewHolder(vh, item);
        // A new listener on each bind ties key handling to the item this view currently shows.
        vh.view.setOnKeyListener(new ModTileKeyListener(this, item));
        ((ModTileView) vh.view).setInfo((TileInfo) item);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder vh) {
        // Clearing the listener and the info before the superclass unbinds keeps a recycled view
        // from acting on its previous item.
        vh.view.setOnKeyListener(null);
        ((ModTileView) vh.view).setInfo(null);
        super.onUnbindViewHolder(vh);
    }

    @Override
    protected Class<?> getViewClass() {
        return ModTileView.class;
    }
}
