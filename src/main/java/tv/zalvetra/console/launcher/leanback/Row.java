/*
 * Row model holding only its HeaderItem, set once and possibly null.
 */
package tv.zalvetra.console.launcher.leanback;

/**
 * A row with a header.
 */
public class Row {
	private final HeaderItem headerItem;

	public Row(HeaderItem headerItem) {
		this.headerItem = headerItem;
	}

	public final HeaderItem getHeaderItem() {
		return headerItem;
	}
}
