/*
 * Forwards every broadcast it receives to OuyaActivity.access$1400 on the held activity, always
 * passing false and ignoring the intent's contents.
 */
package tv.zalvetra.console.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActivityBroadcastReceiver extends BroadcastReceiver {
   final OuyaActivity activity;

   ActivityBroadcastReceiver(OuyaActivity activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      OuyaActivity.access$1400(activity, false);
   }
}
