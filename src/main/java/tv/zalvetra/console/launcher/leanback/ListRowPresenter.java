/*
 * Builds and binds row views that show a ListRow's items in a horizontal grid. createRowViewHolder
 * makes a ListRowView, applies the fading edge and any row height, and wraps it in a
 * ListRowViewHolder. initializeRowViewHolder then sets up shadow clipping, the focus zoom and the
 * listeners. onBindRowViewHolder feeds the row's ObjectAdapter through the holder's
 * PresenterAdapter into the grid, and onUnbindRowViewHolder undoes that. Grid selection changes
 * end in onSelectedChildChanged, which reports the selected item to the item listeners.
 */
package tv.zalvetra.console.launcher.leanback;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

import tv.zalvetra.console.R;
import tv.zalvetra.console.StyleableAttrs;

public class ListRowPresenter extends RowPresenter {
	private int rowHeight;
	private boolean shadowEnabled = true;
	/**
	 * -1 means the value has not been read yet; configureGridView loads it from the theme on first
	 * use and reuses it after that.
	 */
	private int fadingLeftEdgeLength = -1;
	private boolean useFocusDimmer = true;
	private ViewWrapperFactory shadowWrapperFactory = new ShadowWrapperFactory(this);

	private int zoomFactor;
	private PresenterSelector presenterSelector;
	static private int selectedRowTopPadding;
	static private int expandedSelectedRowTopPadding;
	static private int expandedRowBottomPadding;

	/**
	 * zoomFactor goes to GridUtils.setupFocusHighlight for each row; the no-argument constructor
	 * uses 2.
	 */
	public ListRowPresenter(int zoomFactor) {
		this.zoomFactor = zoomFactor;
	}

	public ListRowPresenter() {
		this(2);
	}

	@Override
	protected void initializeRowViewHolder(RowViewHolder rowViewHolder) {
		super.initializeRowViewHolder(rowViewHolder);
		final ListRowViewHolder holder = (ListRowViewHolder) rowViewHolder;
		// Clipping is turned off on the row and on the header's parent, so shadows drawn beyond a
		// child's bounds are not cut off.
		if (this.canUseShadow()) {
		    ShadowOverlayContainer.prepareParentForShadow(holder.gridView);
			((ViewGroup) holder.view).setClipChildren(false);
			if (holder.headerViewHolder != null) {
				// The header view may be a plain TextView; its parent is the header + row container.
				((ViewGroup) holder.headerViewHolder.view.getParent()).setClipChildren(false);
			}
		}

		GridUtils.setupFocusHighlight(holder.bridgeAdapter, zoomFactor, false);
		holder.gridView.setFocusDrawingOrderEnabled(!isDimmerEnabled());
		holder.gridView.setOnChildSelectedListener(new ChildSelectedListener(this, holder));
		holder.bridgeAdapter.setListener(new RowItemListener(this, holder));
	}

	/**
	 * Shadows need both isUsageAllowed, which returns true unless overridden, and the select
	 * effect to be on.
	 */
	final boolean canUseShadow() {
		return this.isUsageAllowed() && this.isSelectEffectEnabled();
	}

	// Reads the row paddings once and keeps them for every instance.
	private static void initPaddings(Context context) {
		// Zero marks the values as unread, so a padding resource that resolves to 0 px would be
		// read again on each call.
		if (selectedRowTopPadding == 0) {
			selectedRowTopPadding = context.getResources().getDimensionPixelSize(R.dimen.lb_browse_selected_row_top_padding);
			expandedSelectedRowTopPadding = context.getResources().getDimensionPixelSize(R.dimen.lb_browse_expanded_selected_row_top_padding);
			expandedRowBottomPadding = context.getResources().getDimensionPixelSize(R.dimen.lb_browse_expanded_row_no_hovercard_bottom_padding);
		}
	}

	/**
	 * A null view means nothing is selected: the selection switcher is cleared when a presenter
	 * selector is set, and both listeners get a null item. A non-null view is reported only while
	 * the row is both expanded and selected; otherwise the change is dropped.
	 */
	public void onSelectedChildChanged(ListRowViewHolder holder, View view) {
		PresenterViewHolder itemViewHolder = null;
		if (view != null) {
			// The child's holder is the PresenterViewHolder made by the row's PresenterAdapter,
			// and it holds the bound item.
			itemViewHolder = (PresenterViewHolder) holder.gridView.getChildViewHolder(view);
		}

		if (view == null) {
			if (this.presenterSelector != null) {
				holder.selectionSwitcher.unselect();
			}

			if (this.getItemViewSelectedListener() != null) {
				this.getItemViewSelectedListener().onItemSelected((ViewHolder) null, (Object) null, holder, holder.row);
			}

			if (this.getItemSelectedListener() != null) {
				this.getItemSelectedListener().onItemSelected((Object) null, holder.row);
			}
		} else if (holder.expanded && holder.selected) {
			if (this.presenterSelector != null) {
				holder.selectionSwitcher.select(holder.gridView, view, itemViewHolder.item);
			}

			if (this.getItemViewSelectedListener() != null) {
				this.getItemViewSelectedListener().onItemSelected(((PresenterViewHolder) itemViewHolder).presenterHolder, ((PresenterViewHolder) itemViewHolder).item, holder, holder.row);
			}

			if (this.getItemSelectedListener() != null) {
				this.getItemSelectedListener().onItemSelected(itemViewHolder.item, holder.row);
			}
		}

	}

	protected RowViewHolder createViewHolder(ListRowView listRowView) {
		return new ListRowViewHolder(listRowView, listRowView.getGridView(), this);
	}

	@Override
	protected RowViewHolder createRowViewHolder(ViewGroup parent) {
		initPaddings(parent.getContext());
		ListRowView rowView = new ListRowView(parent.getContext());
		this.configureGridView(rowView);
		if (this.rowHeight != 0) {
			rowView.getGridView().setRowHeight(this.rowHeight);
		}

		return this.createViewHolder(rowView);
	}

	private void configureGridView(ListRowView rowView) {
		HorizontalGridView gridView = rowView.getGridView();
		if (this.fadingLeftEdgeLength < 0) {
			TypedArray array = gridView.getContext().obtainStyledAttributes(StyleableAttrs.LeanbackTheme);
			this.fadingLeftEdgeLength = (int) array.getDimension(6, 0.0F);
			array.recycle();
		}

		gridView.setFadingLeftEdgeLength(this.fadingLeftEdgeLength);
	}

	@Override
	protected void onBindRowViewHolder(RowViewHolder rowViewHolder, Object item) {
		super.onBindRowViewHolder(rowViewHolder, item);
		ListRowViewHolder holder = (ListRowViewHolder) rowViewHolder;
		ListRow row = (ListRow) item;
		// The row's ObjectAdapter goes into the holder's PresenterAdapter, which registers its
		// observer on it, and that adapter is then set on the grid.
		holder.bridgeAdapter.setAdapter(row.getAdapter());
		holder.gridView.setAdapter(holder.bridgeAdapter);
	}

	@Override
	protected void onUnbindRowViewHolder(RowViewHolder rowViewHolder) {
		ListRowViewHolder holder = (ListRowViewHolder) rowViewHolder;
		// The grid drops the adapter first. release() then clears the ObjectAdapter and
		// unregisters the observer, so the row's data no longer drives this recycled view.
		holder.gridView.setAdapter(null);
		holder.bridgeAdapter.release();
		super.onUnbindRowViewHolder(rowViewHolder);
	}

	@Override
	public final boolean isUsingDefaultSelectEffect() {
		// Returns false for every list row, and subclasses cannot override it.
		return false;
	}

	public boolean isUsageAllowed() {
		return true;
	}
	
    public boolean isShadowSupported() {
        return ShadowOverlayContainer.supportsShadow();
     }
	
	public boolean isDimmerEnabled() {
		return DeviceConfig.getInstance().isFocusDimmerEnabled();
	}

	public final boolean isShadowEnabled() {
		return shadowEnabled;
	}
	
    public final boolean isUseFocusDimmer() {
        return useFocusDimmer;
     }
	
    /**
     * Shadows need both platform support from ShadowOverlayContainer and the shadowEnabled flag,
     * which starts as true.
     */
    final boolean isShadowAllowed() {
        return this.isShadowSupported() && this.isShadowEnabled();
     }
}
