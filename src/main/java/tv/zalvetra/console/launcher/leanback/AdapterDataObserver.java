/*
 * Observer base where each range callback forwards to onChanged, which does nothing; overriding
 * onChanged alone catches every change.
 */
package tv.zalvetra.console.launcher.leanback;

/**
 * Observer of the changes of an ObjectAdapter.
 */
public abstract class AdapterDataObserver {
	public void onChanged() {
	}

	public void onItemRangeChanged(int positionStart, int itemCount) {
		onChanged();
	}

	public void onItemRangeInserted(int positionStart, int itemCount) {
		onChanged();
	}

	public void onItemRangeRemoved(int positionStart, int itemCount) {
		onChanged();
	}
}
