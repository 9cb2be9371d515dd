/*
 * Receives a prompt's result: either a chosen star count, or a dismissal with the don't-ask
 * checkbox state.
 */
package tv.zalvetra.console.launcher.guide;

public interface RatingListener {
    void onRated(int rating);
    void onDismissed(boolean dontAskChecked);
}
