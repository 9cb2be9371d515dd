/*
 * Base presenter for rows. onCreateViewHolder asks the subclass for the row holder. When a header
 * presenter is set, it stacks the header view above the row view in a vertical LinearLayout
 * wrapped in a ContainerViewHolder. Bind and unbind unwrap either form of holder, record or clear
 * the Row, and pass the item on to the header presenter. The selection listeners and the
 * select-effect flag are only stored and read here.
 */
package tv.zalvetra.console.launcher.leanback;

import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Presents a Row: the row view made by the subclass, with the header above it when a header
 * presenter is set.
 */
public abstract class RowPresenter extends Presenter {

	public interface ItemViewSelectedListener {
		void onItemSelected(ViewHolder itemViewHolder, Object item, RowViewHolder rowViewHolder, Row row);
	}

	public interface ItemSelectedListener {
		void onItemSelected(Object item, Row row);
	}

	/**
	 * Holder of the header + row container; the row's own holder sits inside.
	 */
	static class ContainerViewHolder extends ViewHolder {
		final RowViewHolder rowViewHolder;

		ContainerViewHolder(ViewGroup container, RowViewHolder rowViewHolder) {
			super(container);
			this.rowViewHolder = rowViewHolder;
		}
	}

	/**
	 * Read when holders are created; a holder gets a header only if this was set at that time.
	 */
	private RowHeaderPresenter headerPresenter;
	private ItemViewSelectedListener itemViewSelectedListener;
	private ItemSelectedListener itemSelectedListener;
	private boolean selectEffectEnabled = true;

	public final void setHeaderPresenter(RowHeaderPresenter headerPresenter) {
		this.headerPresenter = headerPresenter;
	}

	public final ItemViewSelectedListener getItemViewSelectedListener() {
		return itemViewSelectedListener;
	}

	public final ItemSelectedListener getItemSelectedListener() {
		return itemSelectedListener;
	}

	public final boolean isSelectEffectEnabled() {
		return selectEffectEnabled;
	}

	public boolean isUsingDefaultSelectEffect() {
		return true;
	}

	protected abstract RowViewHolder createRowViewHolder(ViewGroup parent);

	protected void initializeRowViewHolder(RowViewHolder rowViewHolder) {
	}

	protected void onRowViewCreated(RowViewHolder rowViewHolder) {
	}

	@Override
	public final ViewHolder onCreateViewHolder(ViewGroup parent) {
		RowViewHolder rowViewHolder = createRowViewHolder(parent);
		ViewHolder result = rowViewHolder;
		if (headerPresenter != null) {
			LinearLayout container = new LinearLayout(parent.getContext());
			container.setOrientation(LinearLayout.VERTICAL);
			container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// The header holder is kept on the row holder, so bind and unbind reach it without the
			// container.
			rowViewHolder.headerViewHolder = (RowHeaderViewHolder) headerPresenter.onCreateViewHolder(container);
			container.addView(rowViewHolder.headerViewHolder.view);
			container.addView(rowViewHolder.view);
			// The recycler then works with the container holder, which getRowViewHolder unwraps.
			result = new ContainerViewHolder(container, rowViewHolder);
		}
		// Both hooks run after any header is attached, in this order, whether or not a container
		// was made.
		initializeRowViewHolder(rowViewHolder);
		onRowViewCreated(rowViewHolder);
		return result;
	}

	private static RowViewHolder getRowViewHolder(ViewHolder holder) {
		// Any holder that is not a container must be a RowViewHolder, or the cast throws.
		return holder instanceof ContainerViewHolder ? ((ContainerViewHolder) holder).rowViewHolder
				: (RowViewHolder) holder;
	}

	@Override
	public final void onBindViewHolder(ViewHolder viewHolder, Object item) {
		onBindRowViewHolder(getRowViewHolder(viewHolder), item);
	}

	protected void onBindRowViewHolder(RowViewHolder rowViewHolder, Object item) {
		// An item that is not a Row leaves row null.
		rowViewHolder.row = item instanceof Row ? (Row) item : null;
		if (rowViewHolder.headerViewHolder != null) {
			headerPresenter.onBindViewHolder(rowViewHolder.headerViewHolder, item);
		}
	}

	@Override
	public final void onUnbindViewHolder(ViewHolder viewHolder) {
		onUnbindRowViewHolder(getRowViewHolder(viewHolder));
	}

	protected void onUnbindRowViewHolder(RowViewHolder rowViewHolder) {
		if (rowViewHolder.headerViewHolder != null) {
			headerPresenter.onUnbindViewHolder(rowViewHolder.headerViewHolder);
		}
		// The row is cleared after the header is unbound, so it is null once unbinding ends.
		rowViewHolder.row = null;
	}
}
