/*
 * Opens the attract loop video activity for any broadcast this receiver gets.
 */
package tv.zalvetra.console.launcher.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AttractLoopReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent openIntent = new Intent(context, PlayAttractLoop.class);
        // The context may not be an activity, so the activity is started in a new task.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openIntent);
    }
}
