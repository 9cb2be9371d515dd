package tv.zalvetra.console.launcher.store.adapter;

/**
 * Plain holder for an app's ratings; user stays null when no own rating exists.
 */
public class RatingData {
	/** The average rating. */
	public float average;
	
	/** The number of ratings. */
	public int count;
	
	/** The user's own rating, if any. */
	public Float user;
}
