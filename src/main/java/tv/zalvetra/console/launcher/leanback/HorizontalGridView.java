/*
 * BaseGridView fixed to horizontal orientation. The constructors chain to the three-argument form,
 * so every path builds the same GridLayoutManager, and the rows are set through setNumRows.
 */
package tv.zalvetra.console.launcher.leanback;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Grid scrolling horizontally, with numRows rows.
 */
public class HorizontalGridView extends BaseGridView {
	public HorizontalGridView(Context context) {
		this(context, null);
	}

	public HorizontalGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, GridLayoutManager.HORIZONTAL);
	}
}
