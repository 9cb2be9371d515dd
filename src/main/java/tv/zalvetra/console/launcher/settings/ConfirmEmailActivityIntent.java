/*
 * Builds an explicit intent for ConfirmEmailActivity, resolving the message resource id to text so
 * the screen receives a ready string.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.Context;
import android.content.Intent;

public class ConfirmEmailActivityIntent extends Intent {
    public ConfirmEmailActivityIntent(Context context, String str, int i) {
        super(context, ConfirmEmailActivity.class);
        putExtra("EMAIL_ADDRESS", str);
        putExtra("MESSAGE_TEXT", context.getResources().getString(i));
    }
}
