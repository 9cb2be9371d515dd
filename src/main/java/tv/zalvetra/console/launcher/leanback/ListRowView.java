/*
 * Vertical LinearLayout that fills its parent's width, wraps its height, and holds a single
 * HorizontalGridView with id row_content, which getGridView returns.
 */
package tv.zalvetra.console.launcher.leanback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.zalvetra.console.R;

/**
 * The view of a ListRow: one horizontal grid (id row_content).
 */
public class ListRowView extends LinearLayout {
	private final HorizontalGridView gridView;

	public ListRowView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		gridView = new HorizontalGridView(context);
		// With an id, the grid's saved state can be restored by the view hierarchy.
		gridView.setId(R.id.row_content);
		addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public HorizontalGridView getGridView() {
		return gridView;
	}
}
