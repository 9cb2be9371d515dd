/*
 * Handles clicks on the alert dialog's three buttons. The clicked view's id picks that button's
 * stored message, if it has one, and a copy of it is sent. Every click then also sends a what=1
 * message carrying the dialog to the dialog's handler.
 */
package tv.zalvetra.console.ui;

import android.os.Message;
import android.view.View;

import tv.zalvetra.console.util.IdResources;

class ButtonClickListener implements View.OnClickListener
{
    final OuyaAlertDialog dialog;

    ButtonClickListener(OuyaAlertDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        Message messageToSend = null;
        final int viewId = v.getId();
        if (viewId == IdResources.positive_button && dialog.positiveMessage != null) {
            messageToSend = dialog.positiveMessage;
        } else if (viewId == IdResources.neutral_button && dialog.neutralMessage != null) {
            messageToSend = dialog.neutralMessage;
        } else if (viewId == IdResources.negative_button && dialog.negativeMessage != null) {
            messageToSend = dialog.negativeMessage;
        }
        if (messageToSend != null) {
            // Sending a copy leaves the stored message unsent, so later clicks can copy it again.
            Message.obtain(messageToSend).sendToTarget();
        }

        dialog.handler.obtainMessage(1, dialog).sendToTarget();
    }
}
