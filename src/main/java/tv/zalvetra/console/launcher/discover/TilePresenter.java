/*
 * Base presenter for discover tiles. Subclasses supply the view to create and report its class.
 * The bind and unbind calls go to bindTile and unbindTile, which do nothing unless a subclass
 * overrides them.
 */
package tv.zalvetra.console.launcher.discover;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import tv.zalvetra.console.launcher.leanback.Presenter;
import tv.zalvetra.console.launcher.leanback.ViewHolder;

public abstract class TilePresenter extends Presenter {
    private static final HashMap<Class<?>, View> viewCache;

    static {
        viewCache = new HashMap();
    }

    protected abstract View createView(ViewGroup viewGroup);

    protected abstract Class<?> getViewClass();

    protected TilePresenter() {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Each view holder gets a newly built view from the subclass's createView.
        return new ViewHolder(createTileView(getViewClass(), parent));
    }

    private View createTileView(Class<?> tileInfoClass, ViewGroup parent) {
        return createView(parent);
    }

    /**
     * The default hooks are empty. The subclasses here that override onBindViewHolder and
     * onUnbindViewHolder call super, so these hooks are still reached.
     */
    protected void bindTile(ViewHolder holder, Object item) {
    }

    protected void unbindTile(ViewHolder holder) {
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, Object item) {
        bindTile(vh, item);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder vh) {
        unbindTile(vh);
    }
}
