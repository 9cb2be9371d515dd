/*
 * Presents a Row's header as a plain TextView showing the header's name, and fades the header
 * according to the row's select level through setRowAlpha.
 */
package tv.zalvetra.console.launcher.leanback;

import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Presents the header of a row as its name.
 */
public class RowHeaderPresenter extends Presenter {
	/**
	 * Alpha of a header whose row is not selected (select level 0).
	 */
	private static final float UNSELECTED_ALPHA = 0.5f;

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent) {
		RowHeaderViewHolder holder = new RowHeaderViewHolder(new TextView(parent.getContext()));
		// A new header starts at level 0, half transparent.
		setRowAlpha(holder, 0.0f);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, Object item) {
		// A null item or a row without a header shows no text.
		HeaderItem headerItem = item == null ? null : ((Row) item).getHeaderItem();
		((TextView) viewHolder.view).setText(headerItem == null ? null : headerItem.getName());
	}

	@Override
	public void onUnbindViewHolder(ViewHolder viewHolder) {
		onUnbindRow((RowHeaderViewHolder) viewHolder);
	}

	protected void onUnbindRow(RowHeaderViewHolder viewHolder) {
		((TextView) viewHolder.view).setText(null);
	}

	/**
	 * Sets the select level of the header, from 0 (row not selected) to 1 (selected).
	 */
	public final void setRowAlpha(RowHeaderViewHolder viewHolder, float level) {
		viewHolder.rowAlpha = level;
		// Maps the level linearly onto alpha 0.5 to 1.0; level 0.4 gives 0.5 + 0.4 × 0.5 = 0.7.
		viewHolder.view.setAlpha(UNSELECTED_ALPHA + level * (1.0f - UNSELECTED_ALPHA));
	}
}
