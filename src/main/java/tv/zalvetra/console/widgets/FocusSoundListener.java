/*
 * Wraps a focus listener given to the button. Gaining focus is logged as a button-focus event
 * unless OuyaButton.suppressFocusSound is set, and losing focus is never logged.
 */
package tv.zalvetra.console.widgets;

import android.view.View;

import tv.zalvetra.console.analytics.Analytics;
import tv.zalvetra.console.analytics.AnalyticsEvent;

// From setOnFocusChangeListener
class FocusSoundListener implements View.OnFocusChangeListener {
    final OuyaButton button;

    /**
     * May be null when the button was given a null listener.
     */
    final View.OnFocusChangeListener delegate;

    FocusSoundListener(OuyaButton button, View.OnFocusChangeListener delegate) {
        this.button = button;
        this.delegate = delegate;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Report the focus event
        if (hasFocus && (!OuyaButton.suppressFocusSound))
            Analytics.getInstance(v.getContext()).logEvent(AnalyticsEvent.BUTTON_FOCUS);

        // Forward to our delegate
        if (delegate != null) {
            // Both gains and losses reach the delegate, whatever the suppression flag says.
            delegate.onFocusChange(v, hasFocus);
        }
    }
}
