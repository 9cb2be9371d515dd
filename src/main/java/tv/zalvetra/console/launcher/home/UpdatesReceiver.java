/*
 * Handles the checked-updates broadcast registered in onResume. While an update dialog is showing
 * it empties the featured row, and otherwise it does nothing.
 */
package tv.zalvetra.console.launcher.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.zalvetra.console.launcher.SystemUpdateDialogs;

class UpdatesReceiver extends BroadcastReceiver {

  final HomeActivity home;

  UpdatesReceiver(HomeActivity home) {
    this.home = home;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (SystemUpdateDialogs.isDialogShown()) {
      home.featuredAdapter.clear();
    }
  }
}
