/*
 * Message handler tied to one OuyaAlertDialog; it only runs messages and never posts them.
 */
package tv.zalvetra.console.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

/**
 * Runs the alert's button messages: a BUTTON_* message calls its click listener (obj), message 1
 * dismisses the dialog (obj).
 */
class OuyaAlertHandler extends Handler {
    /**
     * The platform's BUTTON_* constants are negative, so this code cannot clash with a button
     * message.
     */
    private static final int MSG_DISMISS_DIALOG = 1;

    final OuyaAlertDialog dialog;

    OuyaAlertHandler(OuyaAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // For these codes obj must be the button's OnClickListener, otherwise the cast fails;
            // the listener receives the dialog and the button code as which.
            case DialogInterface.BUTTON_POSITIVE:
            case DialogInterface.BUTTON_NEUTRAL:
            case DialogInterface.BUTTON_NEGATIVE:
                ((DialogInterface.OnClickListener) msg.obj).onClick(dialog, msg.what);
                break;
            // obj must be the dialog to dismiss. Any other what value is ignored.
            case MSG_DISMISS_DIALOG:
                ((DialogInterface) msg.obj).dismiss();
                break;
        }
    }
}
