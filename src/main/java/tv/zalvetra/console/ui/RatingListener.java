/*
 * Receives RateButton events: count changes (null when cleared), A-button confirmation and
 * activation changes.
 */
package tv.zalvetra.console.ui;

public interface RatingListener {

    public void onStarsChanged(Integer stars);

    public void onStarsConfirmed(int stars);

    public void onActiveChanged(boolean active);
}
