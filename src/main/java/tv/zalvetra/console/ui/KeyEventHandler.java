/*
 * Single-method callback that receives a key code with its KeyEvent and returns a boolean.
 */
package tv.zalvetra.console.ui;

import android.view.KeyEvent;

public interface KeyEventHandler {
    boolean handleKey(int keyCode, KeyEvent keyEvent);
}
