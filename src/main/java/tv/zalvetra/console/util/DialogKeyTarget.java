/*
 * Delivers key events to a Dialog through dispatchKeyEvent; unlike ActivityKeyTarget, an unhandled
 * event moves no focus.
 */
package tv.zalvetra.console.util;

import android.app.Dialog;
import android.view.KeyEvent;

public class DialogKeyTarget implements KeyTarget {
    
    Dialog dialog;
    
    public DialogKeyTarget(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void send(KeyEvent event) {
        dialog.dispatchKeyEvent(event);
    }
}
