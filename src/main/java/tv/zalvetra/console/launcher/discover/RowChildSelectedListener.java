/*
 * Per-row child selection listener that first lets the row presenter react to the newly selected
 * child, then forwards the selection to the presenter's own listener.
 */
package tv.zalvetra.console.launcher.discover;

import android.view.View;
import android.view.ViewGroup;

import tv.zalvetra.console.launcher.leanback.OnChildSelectedListener;
import tv.zalvetra.console.launcher.leanback.RowViewHolder;

class RowChildSelectedListener implements OnChildSelectedListener {
    final DiscoverRowPresenter presenter;
    final RowViewHolder viewHolder;

    RowChildSelectedListener(DiscoverRowPresenter presenter, RowViewHolder viewHolder) {
        this.presenter = presenter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onChildSelected(ViewGroup parent, View view, int position, long id) {
        // The presenter's own update runs before the outer listener is told about the selection.
        this.presenter.onSelectedChildChanged((DiscoverRowViewHolder) this.viewHolder, view);
        this.presenter.childSelectedListener.onChildSelected(parent, view, position, id);
    }
}
