/*
 * A Row that carries the ObjectAdapter of its items. The constructor hands the header to Row and
 * throws IllegalArgumentException when the adapter is null.
 */
package tv.zalvetra.console.launcher.leanback;

public class ListRow extends Row {
	private final ObjectAdapter adapter;

	public final ObjectAdapter getAdapter() {
		return this.adapter;
	}

	public ListRow(HeaderItem header, ObjectAdapter objectAdapter) {
		super(header);
		this.adapter = objectAdapter;
		this.checkAdapter();
	}

	private void checkAdapter() {
	    if(this.adapter == null) {
	       throw new IllegalArgumentException("ObjectAdapter cannot be null");
	    }
	}
}
