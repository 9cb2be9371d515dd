/*
 * Immutable header data for a row: an id, a display name and an optional image URI, which the
 * two-argument constructor leaves null.
 */
package tv.zalvetra.console.launcher.leanback;

/**
 * Header of a row: id and name.
 */
public class HeaderItem {
	private final long id;
	private final String name;
	private final String imageUri;

	public HeaderItem(long id, String name) {
		this(id, name, null);
	}

	public HeaderItem(long id, String name, String imageUri) {
		this.id = id;
		this.name = name;
		this.imageUri = imageUri;
	}

	public final long getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final String getImageUri() {
		return imageUri;
	}
}
