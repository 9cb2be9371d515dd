/*
 * Purchasable tile presenter that creates PurchasableTileView views and reports that class as its
 * view class.
 */
package tv.zalvetra.console.launcher.discover;

import android.view.View;
import android.view.ViewGroup;

import tv.zalvetra.console.launcher.store.adapter.PurchasableTileView;

public class PurchasableTilePresenter extends PurchasableTileAdapter {
    @Override
    protected View createView(ViewGroup parent) {
        return new PurchasableTileView(parent.getContext());
    }

    @Override
    protected Class<?> getViewClass() {
        return PurchasableTileView.class;
    }
}
