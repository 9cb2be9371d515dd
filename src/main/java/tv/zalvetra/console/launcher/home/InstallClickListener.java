/*
 * Positive button of the updater prompt; it starts the installer's launch intent from the home
 * activity.
 */
package tv.zalvetra.console.launcher.home;

import android.content.DialogInterface;
import android.content.Intent;

class InstallClickListener implements DialogInterface.OnClickListener {

  final FeaturedLoadCallback owner;
  final Intent intent;

  InstallClickListener(FeaturedLoadCallback owner, Intent intent) {
    this.owner = owner;
    this.intent = intent;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    owner.home.startActivity(intent);
  }
}
