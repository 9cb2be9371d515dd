package tv.zalvetra.console.util;

import android.view.KeyEvent;

/**
 * Anything possible to send events to, like an Activity or a Dialog
 *
 */
public interface KeyTarget {
    /**
     * Send the key event
     * @param event The key event to send
     */
    public void send(KeyEvent event);
}
