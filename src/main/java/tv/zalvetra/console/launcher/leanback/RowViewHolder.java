/*
 * Mutable state for one row view: the header holder, the bound row and the expanded and selected
 * flags, all public fields that callers set directly.
 */
package tv.zalvetra.console.launcher.leanback;

import android.view.View;

/**
 * View holder of a row: the row view, its header holder and the bound row.
 */
public class RowViewHolder extends ViewHolder {
	public RowHeaderViewHolder headerViewHolder;
	public Row row;
	public boolean expanded;
	public boolean selected;

	public RowViewHolder(View view) {
		super(view);
	}
}
