/*
 * Called by BaseGridView with the grid, the selected child, its position and its item id (NO_ID
 * without an adapter).
 */
package tv.zalvetra.console.launcher.leanback;

import android.view.View;
import android.view.ViewGroup;

/**
 * Told when a grid's selected child changes.
 */
public interface OnChildSelectedListener {
	void onChildSelected(ViewGroup parent, View view, int position, long id);
}
