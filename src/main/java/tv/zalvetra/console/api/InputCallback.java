/*
 * Receives the key and generic motion events that InputDispatcher forwards; each method's boolean
 * is returned to the dispatcher's caller.
 */
package tv.zalvetra.console.api;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Receives the input events that {@link InputDispatcher} passes on.
 */
public interface InputCallback
{
    boolean dispatchKey(KeyEvent event);

    boolean dispatchGenericMotion(MotionEvent event);
}
