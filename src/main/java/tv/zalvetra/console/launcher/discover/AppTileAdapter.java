/*
 * Supplies AppTileView tiles to the purchasable tile adapter: createView builds one from the
 * parent's context, and getViewClass reports that same class.
 */
package tv.zalvetra.console.launcher.discover;

import android.view.View;
import android.view.ViewGroup;

import tv.zalvetra.console.launcher.store.adapter.AppTileView;

public class AppTileAdapter extends PurchasableTileAdapter {
    @Override
    protected View createView(ViewGroup parent) {
        return new AppTileView(parent.getContext());
    }

    @Override
    protected Class getViewClass() {
        return AppTileView.class;
    }
}
