/*
 * Chooses the presenter that draws each discover tile from the item's runtime class. The
 * constructor seeds a class-to-presenter map with the four tile info types. getPresenter looks up
 * the exact class first and otherwise asks findPresenter, which walks interfaces and then
 * superclasses. Any hit is stored under the exact class, so later lookups for that class are a
 * single map read. setData passes one key listener to two of the presenters.
 */
package tv.zalvetra.console.launcher.discover;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import tv.zalvetra.console.launcher.leanback.Presenter;
import tv.zalvetra.console.launcher.leanback.PresenterSelector;
import tv.zalvetra.console.launcher.store.adapter.AppTileInfo;
import tv.zalvetra.console.launcher.store.adapter.ModTileInfo;
import tv.zalvetra.console.launcher.store.adapter.PurchasableTileInfo;
import tv.zalvetra.console.launcher.store.adapter.TagTileInfo;

public class DiscoverPresenterSelector extends PresenterSelector {
    private AppTileAdapter appPresenter = new AppTileAdapter();
    private ModTilePresenter modPresenter = new ModTilePresenter();
    /**
     * Insertion order is kept, so getPresenters lists the presenters in constructor order,
     * followed by entries for any classes that getPresenter cached later.
     */
    private LinkedHashMap<Class<?>, Presenter> presentersByClass = new LinkedHashMap();
    private PurchasableTilePresenter purchasablePresenter = new PurchasableTilePresenter();
    private TagTilePresenter tagPresenter = new TagTilePresenter();

    public DiscoverPresenterSelector() {
        this.presentersByClass.put(AppTileInfo.class, this.appPresenter);
        this.presentersByClass.put(TagTileInfo.class, this.tagPresenter);
        this.presentersByClass.put(PurchasableTileInfo.class, this.purchasablePresenter);
        this.presentersByClass.put(ModTileInfo.class, this.modPresenter);
    }

    @Override
    public Presenter getPresenter(Object item) {
        // A null item throws here.
        Class<?> cls = item.getClass();
        Presenter presenter = (Presenter) this.presentersByClass.get(cls);
        if (presenter != null) {
            return presenter;
        }
        presenter = findPresenter(cls);
        // Misses are not cached, so an unmapped class is searched again on every call and yields
        // null.
        if (presenter == null) {
            return presenter;
        }
        // Example: a LaunchingTagTileInfo misses the exact lookup, so findPresenter reaches its
        // superclass TagTileInfo and returns the tag presenter. That presenter is then stored
        // under LaunchingTagTileInfo.
        this.presentersByClass.put(cls, presenter);
        return presenter;
    }

    public Presenter findPresenter(Class<?> cls) {
        if (cls == null) {
            return null;
        }
        Presenter presenter = (Presenter) this.presentersByClass.get(cls);
        if (presenter != null) {
            return presenter;
        }
        // Only the interfaces declared directly on this class are checked, in declaration order,
        // and the first mapped one wins.
        Class<?>[] interfaces = cls.getInterfaces();
        int count = interfaces.length;
        for (int index = 0; index < count; index++) {
            presenter = (Presenter) this.presentersByClass.get(interfaces[index]);
            if (presenter != null) {
                break;
            }
        }
        if (presenter == null) {
            // Recursion ends when the superclass is null, which happens past Object or for an
            // interface, and the result is then null.
            return findPresenter(cls.getSuperclass());
        }
        return presenter;
    }

    /**
     * Only the app and purchasable presenters receive the listener; tag and mod tiles handle keys
     * through their own per-item listeners.
     */
    public void setData(OnTileKeyListener keyListener) {
        this.appPresenter.setListener(keyListener);
        this.purchasablePresenter.setListener(keyListener);
    }

    @Override
    public ArrayList<Presenter> getPresenters() {
        ArrayList<Presenter> ret = new ArrayList();
        for (Presenter p : this.presentersByClass.values()) {
            ret.add(p);
        }
        return ret;
    }
}
