/*
 * Dialog click handler that runs the optional onDone first and then opens the system security
 * settings screen, whichever button was pressed.
 */
package tv.zalvetra.console.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class SecuritySettingsClickListener implements DialogInterface.OnClickListener
{

    @Override
    public void onClick(final DialogInterface dialog,
                        final int which)
    {
        if (onDone != null) {
            onDone.run();
        }
        // No new-task flag is added here, so context is expected to be an Activity.
        context.startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
    }

    SecuritySettingsClickListener(final Runnable onDone,
                                  final Context context)
    {
        this.onDone = onDone;
        this.context = context;
    }

    final Runnable onDone;
    final Context context; 
}
