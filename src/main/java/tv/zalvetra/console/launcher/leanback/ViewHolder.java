/*
 * Base holder that ties a presenter to the one view it fills; the final field means the view never
 * changes.
 */
package tv.zalvetra.console.launcher.leanback;

import android.view.View;

/**
 * A presenter's view holder.
 */
public class ViewHolder {
	public final View view;

	public ViewHolder(View view) {
		this.view = view;
	}
}
