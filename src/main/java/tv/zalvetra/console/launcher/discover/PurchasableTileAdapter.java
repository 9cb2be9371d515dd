/*
 * Base presenter for purchasable tiles. bindTile attaches a PurchasableKeyListener and the tile
 * info to the view, and unbindTile removes both before the base unbind. setListener supplies the
 * owner that gets first say over tile keys.
 */
package tv.zalvetra.console.launcher.discover;

import tv.zalvetra.console.launcher.leanback.ViewHolder;
import tv.zalvetra.console.launcher.store.adapter.PurchasableTileView;
import tv.zalvetra.console.launcher.store.adapter.TileInfo;

public abstract class PurchasableTileAdapter extends TilePresenter {
    /**
     * When null, each tile handles its own keys.
     */
    OnTileKeyListener listener;

    public void setListener(OnTileKeyListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindTile(ViewHolder holder, Object item) {
        super.bindTile(holder, item);
        holder.view.setOnKeyListener(new PurchasableKeyListener(this, item));
        PurchasableTileView tileView = (PurchasableTileView) holder.view;
        tileView.setInfo((TileInfo) item);
    }

    @Override
    public void unbindTile(ViewHolder holder) {
        // Clears the listener and info first so a recycled view keeps no reference to its previous
        // tile.
        holder.view.setOnKeyListener(null);
        PurchasableTileView tileView = (PurchasableTileView) holder.view;
        tileView.setInfo(null);
        super.unbindTile(holder);
    }
}
