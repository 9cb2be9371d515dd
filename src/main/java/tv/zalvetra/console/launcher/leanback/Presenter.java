/*
 * Item-view factory: onCreateViewHolder builds a holder, onBindViewHolder fills it with an item,
 * and onUnbindViewHolder clears it; the attach and detach hooks do nothing.
 */
package tv.zalvetra.console.launcher.leanback;

import android.view.ViewGroup;

/**
 * Creates and binds the views of one kind of item.
 */
public abstract class Presenter {
	public abstract ViewHolder onCreateViewHolder(ViewGroup parent);

	public abstract void onBindViewHolder(ViewHolder viewHolder, Object item);

	public abstract void onUnbindViewHolder(ViewHolder viewHolder);

	public void onViewAttachedToWindow(ViewHolder holder) {
	}

	public void onViewDetachedFromWindow(ViewHolder holder) {
	}
}
