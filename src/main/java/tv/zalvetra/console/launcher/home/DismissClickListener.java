/*
 * Negative button of the updater prompt that FeaturedLoadCallback builds; it only dismisses the
 * dialog and changes no other state.
 */
package tv.zalvetra.console.launcher.home;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

  final FeaturedLoadCallback owner;

  DismissClickListener(FeaturedLoadCallback owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    dialogInterface.dismiss();
  }
}
