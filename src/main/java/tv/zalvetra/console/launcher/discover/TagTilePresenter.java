/*
 * Presenter for tag tiles: it creates TagTileView views and, on bind, sets the tile info and a key
 * listener that hands key events to that info.
 */
package tv.zalvetra.console.launcher.discover;

import android.view.View;
import android.view.ViewGroup;

import tv.zalvetra.console.launcher.leanback.ViewHolder;
import tv.zalvetra.console.launcher.store.adapter.TagTileView;
import tv.zalvetra.console.launcher.store.adapter.TileInfo;

public class TagTilePresenter extends TilePresenter {
    @Override
    public void onBindViewHolder(ViewHolder vh, Object item) {
        super.onBindViewHolder(vh, item);
        // Each bind installs a fresh listener, so keys always go to the item now shown in this
        // view.
        vh.view.setOnKeyListener(new TagTileKeyListener(this, item));
        ((TagTileView) vh.view).setInfo((TileInfo) item);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder vh) {
        // The listener and info are cleared before the superclass unbinds, so a reused view holds
        // no link to its old tile.
        vh.view.setOnKeyListener(null);
        ((TagTileView) vh.view).setInfo(null);
        super.onUnbindViewHolder(vh);
    }

    @Override
    protected View createView(ViewGroup parent) {
        return new TagTileView(parent.getContext());
    }

    @Override
    protected Class<?> getViewClass() {
        return TagTileView.class;
    }
}
