/*
 * Key listener for a tag tile view that passes each key event to the TagTileInfo it was created
 * with.
 */
package tv.zalvetra.console.launcher.discover;

import android.view.KeyEvent;
import android.view.View;

import tv.zalvetra.console.launcher.store.adapter.TagTileInfo;

class TagTileKeyListener implements android.view.View.OnKeyListener {
    final Object item;
    final TagTilePresenter presenter;

    TagTileKeyListener(TagTilePresenter presenter, Object item) {
        this.presenter = presenter;
        this.item = item;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The tile info's return value tells the view whether the key was consumed; only the event
        // is used, not the key code.
        return ((TagTileInfo) this.item).onKeyEvent(event);
    }
}
