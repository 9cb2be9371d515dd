/*
 * Advances the message sequence by calling UserMessages.showMessage with the next index and the
 * same array.
 */
package tv.zalvetra.console.launcher;

import android.view.View;

class NextMessageClickListener implements android.view.View.OnClickListener {
    final MessageDialogRunnable owner;

    NextMessageClickListener(MessageDialogRunnable runnable) {
        owner = runnable;
    }

    @Override
    public void onClick(View v) {
        owner.owner.showMessage(owner.index + 1, owner.messages);
    }
}
