package tv.zalvetra.console.widgets;

import android.view.MotionEvent;
import android.view.View;

// From OuyaButton constructor
class OuyaButtonTouchListener implements View.OnTouchListener {

    /**
     * onTouch consumes only an ACTION_UP on this button that has a click listener and whose
     * callOnClick returns true. Every other event returns false, so normal touch handling still
     * runs.
     */
    final OuyaButton button;

    OuyaButtonTouchListener(OuyaButton button) {
        this.button = button;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only a touch up that belongs to this button is turned into a click
        return (event.getAction() == MotionEvent.ACTION_UP) && (view == button)
                && view.hasOnClickListeners() && view.callOnClick();
    }
}
