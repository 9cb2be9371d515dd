/*
 * Static helpers that sit between a window and its InputCallback. Each event first goes to the
 * ButtonImages registry, which records its device, and then to the callback, whose answer is
 * returned unchanged.
 */
package tv.zalvetra.console.api;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Passes controller input on to a window through an {@link InputCallback}, keeping the
 * controller registry ({@link ButtonImages}) informed of every event on the way.
 */
public class InputDispatcher
{
    /**
     * Makes sure the controller registry knows the connected controllers before the activity's
     * dialogs take input.
     */
    public static void attach(Activity activity)
    {
        ButtonImages.init(activity);
    }

    /**
     * Records the key in the controller registry and hands it to the callback. The focused view
     * may be null.
     */
    public static boolean dispatch(KeyEvent event, View focused, InputCallback callback)
    {
        // Only down and up actions register the device; other key actions go straight to the
        // callback.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            ButtonImages.onKeyDown(event.getKeyCode(), event);
        }
        else if (event.getAction() == KeyEvent.ACTION_UP)
        {
            ButtonImages.onKeyUp(event.getKeyCode(), event);
        }
        // The registry's handlers always return false, so the callback alone decides whether the
        // event counts as handled.
        return callback.dispatchKey(event);
    }

    public static boolean dispatch(MotionEvent event, View focused, InputCallback callback)
    {
        // Every motion event registers its device, whatever its action.
        ButtonImages.onGenericMotionEvent(event);
        return callback.dispatchGenericMotion(event);
    }

    /**
     * True for the controller's system keys (menu, mode and home), which the screens pass on
     * untouched rather than treating as navigation or media keys.
     */
    public static boolean isControllerEvent(KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        return keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BUTTON_MODE
                || keyCode == KeyEvent.KEYCODE_HOME;
    }
}
