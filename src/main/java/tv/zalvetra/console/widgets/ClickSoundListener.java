/*
 * Wraps a click listener given to the button. Each click is first logged as a button-click
 * analytics event and then passed to the wrapped listener, if there is one.
 */
package tv.zalvetra.console.widgets;

import android.view.View;

import tv.zalvetra.console.analytics.Analytics;
import tv.zalvetra.console.analytics.AnalyticsEvent;

// From setOnClickListener
class ClickSoundListener implements View.OnClickListener {
    final OuyaButton button;

    /**
     * May be null when the button was given a null listener; the click is still logged.
     */
    final View.OnClickListener delegate;

    ClickSoundListener(OuyaButton button, View.OnClickListener delegate) {
        this.button = button;
        this.delegate = delegate;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Report the click event
        Analytics.getInstance(v.getContext()).logEvent(AnalyticsEvent.BUTTON_CLICK);

        // Forward to our delegate
        if (delegate != null) {
            delegate.onClick(v);
        }
    }
}
