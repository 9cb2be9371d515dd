/*
 * Sends key events to an Activity and, when the activity leaves a D-pad key-down unconsumed, moves
 * focus itself. The pad key is mapped to a focus direction, the nearest focusable view that way is
 * searched from the current focus, and that view is asked to take focus.
 */
package tv.zalvetra.console.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

public class ActivityKeyTarget implements KeyTarget {
    
    Activity activity;
    
    public ActivityKeyTarget(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void send(KeyEvent event) {
        boolean metHandled = activity.dispatchKeyEvent(event);
        if (!metHandled && event.getAction() == KeyEvent.ACTION_DOWN) {
            View currentFocus = activity.getCurrentFocus();
            
            // -1 marks keys with no D-pad direction; such keys, and a window with no focused view,
            // leave focus where it is.
            int direction = -1;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    direction = View.FOCUS_UP;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    direction = View.FOCUS_DOWN;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    direction = View.FOCUS_LEFT;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    direction = View.FOCUS_RIGHT;
                    break;
            }
            
            if (direction != -1 && currentFocus != null) {
                View view = currentFocus.focusSearch(direction);
                if (view != null) view.requestFocus(direction);
            }
        }
    }
}
