/*
 * Shows one user message in a WebViewDialog, loading the message text as the dialog's URL. It
 * keeps the index and the whole JSON array so that the dialog's NextMessageClickListener can ask
 * UserMessages for the message at index plus one.
 */
package tv.zalvetra.console.launcher;

import org.json.JSONArray;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.WebViewDialog;

class MessageDialogRunnable implements Runnable {

    final UserMessages owner;
    final int index;
    final JSONArray messages;
    final String text;

    MessageDialogRunnable(UserMessages userMessages, int messageIndex, JSONArray jsonMessages, String messageText) {
        owner = userMessages;
        index = messageIndex;
        messages = jsonMessages;
        text = messageText;
    }

    @Override
    public void run() {
        WebViewDialog dialog = new WebViewDialog(ConsoleConfigs.currentActivity,
                "UserMessagesDialog", R.string.user_message_title, false,
                new NextMessageClickListener(this), null);
        dialog.show();
        dialog.loadUrl(text);
    }
}
