/*
 * Header holder that also keeps the last select level set through RowHeaderPresenter.setRowAlpha.
 */
package tv.zalvetra.console.launcher.leanback;

import android.view.View;

/**
 * View holder of a row header.
 */
public class RowHeaderViewHolder extends ViewHolder {
	float rowAlpha;

	public RowHeaderViewHolder(View view) {
		super(view);
	}
}
