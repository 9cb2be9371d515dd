/*
 * Listens for the connectivity broadcasts that HomeActivity registers in onResume and removes in
 * onPause, and keeps the activity's connected flag up to date.
 */
package tv.zalvetra.console.launcher.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.zalvetra.console.launcher.SystemUpdateDialogs;
import tv.zalvetra.console.util.ConnectivityUtil;

class ConnectivityReceiver extends BroadcastReceiver {

  final HomeActivity home;

  ConnectivityReceiver(HomeActivity home) {
    this.home = home;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    boolean connected = ConnectivityUtil.isNetworkConnected(home, false);
    // Comparing against the stored flag ignores broadcasts that don't change the state, so the
    // first update check starts only when the state goes from offline to connected.
    if (connected != home.connected) {
      home.connected = connected;
      if (home.connected) {
        SystemUpdateDialogs.startFirstCheck(home);
      }
    }
  }
}
