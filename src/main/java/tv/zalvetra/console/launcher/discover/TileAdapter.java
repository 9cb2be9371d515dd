/*
 * Holds the tiles of one discover row in a list, notifies observers of inserts and changes, and
 * remembers the row's selected position. addItem appends a tile and records its concrete class
 * name. refresh sorts with TileInfoComparator and uses the number of class names seen to choose
 * between a full remove-and-insert and a change notification. updateBuried updates one tile's
 * buried flag and then refreshes.
 */
package tv.zalvetra.console.launcher.discover;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import tv.zalvetra.console.launcher.leanback.ObjectAdapter;
import tv.zalvetra.console.launcher.leanback.PresenterSelector;
import tv.zalvetra.console.launcher.store.BuryManager;
import tv.zalvetra.console.launcher.store.adapter.ModTileInfo;
import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo;
import tv.zalvetra.console.launcher.store.adapter.TileInfo;

public class TileAdapter extends ObjectAdapter {
    /**
     * Distinct concrete class names of every tile ever added. Names are never removed, so the
     * count only grows.
     */
    private Set<String> classNames;
    private TileInfoComparator comparator;
    private ArrayList<TileInfo> items;
    /**
     * Starts at 0 and is written only by setSelectedPosition; refresh does not move it when it
     * reorders tiles.
     */
    private int selectedPosition;

    public TileAdapter() {
        this.items = new ArrayList();
        this.comparator = new TileInfoComparator();
        this.classNames = new HashSet();
    }

    public TileAdapter(PresenterSelector presenterSelector) {
        super(presenterSelector);
        this.items = new ArrayList();
        this.comparator = new TileInfoComparator();
        this.classNames = new HashSet();
    }

    @Override
    public Object get(int position) {
        return getItem(position);
    }

    @Override
    public int size() {
        return this.items.size();
    }

    @Override
    public long getId(int position) {
        TileInfo tileInfo = getItem(position);
        // Falls back to the base id only if a null tile was stored.
        return tileInfo != null ? tileInfo.getId() : super.getId(position);
    }

    public TileInfo getItem(int position) {
        // Positions outside 0 to size-1 throw IndexOutOfBoundsException.
        return (TileInfo) this.items.get(position);
    }

    public void addItem(TileInfo item) {
        String className = item.getClass().getName();
        if (!this.classNames.contains(className)) {
            this.classNames.add(className);
        }
        this.items.add(item);
        // The new tile is last, so with 3 tiles already present the insert is reported at position
        // 3.
        notifyItemRangeInserted(this.items.size() - 1, 1);
    }

    public void refresh() {
        // Sorting moves tiles without per-item notifications, so one of the range notifications
        // below always follows.
        Collections.sort(this.items, this.comparator);
        // Mixed tile types change view types, so a plain change notification is not enough
        if (this.classNames.size() > 1) {
            notifyItemRangeRemoved(0, this.items.size());
            notifyItemRangeInserted(0, this.items.size());
            return;
        }
        // With a single tile class, view types stay the same, so a change over all positions is
        // enough.
        notifyItemRangeChanged(0, this.items.size());
    }

    public void updateBuried(String packageName) {
        // Stops at the first tile whose id matches the package name. Purchasable tiles compare
        // their description uuid, and mod tiles compare their data uuid.
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            TileInfo item = (TileInfo) iterator.next();
            if (item instanceof PurchasableTileInfo) {
                if (((PurchasableTileInfo) item).getDescription().getUuid().equals(packageName)) {
                    item.setIsBuried(BuryManager.isBuried(packageName));
                    break;
                }
            } else if ((item instanceof ModTileInfo) && ((ModTileInfo) item).getData().uuid.equals(packageName)) {
                item.setIsBuried(BuryManager.isBuried(packageName));
                break;
            }
        }
        // This runs even when no tile matched, so every call re-sorts and notifies.
        refresh();
    }

    public void setSelectedPosition(int position) {
        // Negative positions are ignored and the previous value is kept.
        if (position >= 0) {
            this.selectedPosition = position;
        }
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }
}
