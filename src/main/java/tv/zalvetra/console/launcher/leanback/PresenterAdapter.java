/*
 * Adapts an ObjectAdapter to RecyclerView. The item count, ids and items come from the
 * ObjectAdapter, and each item's Presenter, chosen by a PresenterSelector, creates and binds its
 * view. An item's view type is that presenter's index in the presenters list, which lets
 * onCreateViewHolder get the presenter back from the type. An AdapterObserver on the current
 * ObjectAdapter turns its change events into RecyclerView notifications, and an optional
 * PresenterEventListener hears each stage of a holder's life.
 */
package tv.zalvetra.console.launcher.leanback;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PresenterAdapter extends RecyclerView.Adapter {
	/**
	 * When set, each item view is a wrapper made by this factory, with the presenter's view inside
	 * it.
	 */
	ViewWrapperFactory wrapperFactory;
	FocusCallback focusCallback;
	private AdapterDataObserver observer;
	private ObjectAdapter adapter;
	private ArrayList presenters;
	private PresenterSelector presenterSelector;
	private PresenterEventListener listener;

	public PresenterAdapter() {
		this.presenters = new ArrayList();
		this.observer = new AdapterObserver(this);
	}

	public PresenterAdapter(ObjectAdapter objectAdapter) {
		this(objectAdapter, (PresenterSelector) null);
	}

	/**
	 * The selector is set after the adapter, so a non-null selector's presenters replace the ones
	 * taken from the adapter.
	 */
	public PresenterAdapter(ObjectAdapter objectAdapter, PresenterSelector selector) {
		this.presenters = new ArrayList();
		this.observer = new AdapterObserver(this);
		this.setAdapter(objectAdapter);
		this.setPresenterSelector(selector);
	}

	public void setAdapter(ObjectAdapter objectAdapter) {
		// The observer is removed from the old adapter before the swap, so change events from it
		// stop reaching this adapter. The view is told of the new items afterwards.
		if (this.adapter != null) {
			this.adapter.unregisterObserver(this.observer);
		}

		this.adapter = objectAdapter;
		if (this.adapter != null) {
			this.setPresenters(this.adapter.getPresenterSelector().getPresenters());
			this.adapter.registerObserver(this.observer);
			// setHasStableIds is called only when the value really changes, because RecyclerView
			// rejects that call while observers are registered.
			if (this.hasStableIds() != this.adapter.hasStableIds()) {
				this.setHasStableIds(this.adapter.hasStableIds());
			}
		}
		this.notifyDataSetChanged();
	}

	public void setPresenterSelector(PresenterSelector selector) {
		// Passing the current selector again leaves the presenters list as it is; null empties it,
		// so types are assigned again from 0.
		if (selector != this.presenterSelector) {
			this.presenterSelector = selector;
			if (this.presenterSelector != null) {
				this.setPresenters(this.presenterSelector.getPresenters());
			} else {
				this.setPresenters(new ArrayList());
			}
		}

	}

	void setFocusCallback(FocusCallback callback) {
		this.focusCallback = callback;
	}

	public void release() {
		this.setAdapter((ObjectAdapter) null);
	}

	public void setPresenters(ArrayList newPresenters) {
		if (newPresenters == null) {
			throw new NullPointerException("presenters cannot be null");
		} else {
			this.presenters = newPresenters;
		}
	}

	/**
	 * No adapter, as after release, means no items.
	 */
	@Override
	public int getItemCount() {
		return this.adapter != null ? this.adapter.size() : 0;
	}

	public int size() {
		return getItemCount();
	}

	@Override
	public int getItemViewType(int position) {
		// The adapter's own selector is used unless one was set here. A presenter not yet in the
		// list is appended, and its index becomes the type. For example, with presenters [A, B] an
		// item mapped to C adds C at index 2, returns type 2, and the listener hears
		// onPresenterAdded(C, 2).
		Presenter presenter = (this.presenterSelector != null ? this.presenterSelector : this.adapter.getPresenterSelector()).getPresenter(this.adapter.get(position));
		int type = this.presenters.indexOf(presenter);
		if (type < 0) {
			this.presenters.add(presenter);
			type = this.presenters.indexOf(presenter);
			if (this.listener != null) {
				this.listener.onPresenterAdded(presenter, type);
			}
		}
		return type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The type is an index from getItemViewType, so if the presenters list is replaced between
		// the two calls, the index may name another presenter.
		Presenter presenter = (Presenter) this.presenters.get(viewType);
		Object view;
		ViewHolder presenterHolder;
		if (this.wrapperFactory != null) {
			view = this.wrapperFactory.wrap(parent);
			presenterHolder = presenter.onCreateViewHolder(parent);
			wrapperFactory.attachChild((View) view, presenterHolder.view);
		} else {
			presenterHolder = presenter.onCreateViewHolder(parent);
			view = presenterHolder.view;
		}

		PresenterViewHolder holder = new PresenterViewHolder(this, presenter, (View) view, presenterHolder);
		if (this.listener != null) {
			this.listener.onCreate(holder);
		}

		final View switcher = holder.presenterHolder.view;
		if (switcher != null) {
			// The view's existing focus listener becomes the forwarder's delegate, so it still
			// runs after the adapter's focus callback.
			holder.focusForwarder.delegate = switcher.getOnFocusChangeListener();
			switcher.setOnFocusChangeListener(holder.focusForwarder);
		}

		if (this.focusCallback != null) {
			// The callback gets the item view, which is the wrapper when one is used.
			focusCallback.onViewCreated((View) view);
		}

		return holder;
	}

	public void setListener(PresenterEventListener eventListener) {
		this.listener = eventListener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		PresenterViewHolder holder = (PresenterViewHolder) viewHolder;
		// The item stays on the holder for selection handling and is cleared again in
		// onViewRecycled.
		holder.item = this.adapter.get(position);
		holder.presenter.onBindViewHolder(holder.presenterHolder, holder.item);
		if (this.listener != null) {
			this.listener.onBind(holder);
		}

	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
		PresenterViewHolder holder = (PresenterViewHolder) viewHolder;
		holder.presenter.onUnbindViewHolder(holder.presenterHolder);
		holder.item = null;
		if (this.listener != null) {
			this.listener.onUnbind(holder);
		}

	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
		PresenterViewHolder holder = (PresenterViewHolder) viewHolder;
		if (this.listener != null) {
			// The listener hears of an attach before the presenter does, and of a detach after it.
			this.listener.onViewAttached(holder);
		}

		holder.presenter.onViewAttachedToWindow(holder.presenterHolder);
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
		PresenterViewHolder holder = (PresenterViewHolder) viewHolder;
		holder.presenter.onViewDetachedFromWindow(holder.presenterHolder);
		if (this.listener != null) {
			this.listener.onViewDetached(holder);
		}

	}

	@Override
	public long getItemId(int position) {
		return this.adapter.getId(position);
	}
}
