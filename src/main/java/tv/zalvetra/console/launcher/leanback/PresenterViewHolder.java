/*
 * Holds one PresenterAdapter item view together with the presenter that made it, that presenter's
 * own holder, and the bound item.
 */
package tv.zalvetra.console.launcher.leanback;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PresenterViewHolder extends RecyclerView.ViewHolder {

	/**
	 * The item view (RecyclerView's itemView).
	 */
	public final View view;
	final PresenterAdapter adapter;
	final Presenter presenter;
	final ViewHolder presenterHolder;
	/**
	 * Set in onBindViewHolder and reset to null in onViewRecycled.
	 */
	Object item;

	final FocusForwarder focusForwarder;

	PresenterViewHolder(PresenterAdapter owner, Presenter itemPresenter, View view, ViewHolder holder) {
		super(view);
		this.view = view;
		this.focusForwarder = new FocusForwarder(owner);
		this.adapter = owner;
		this.presenter = itemPresenter;
		this.presenterHolder = holder;
	}
}
