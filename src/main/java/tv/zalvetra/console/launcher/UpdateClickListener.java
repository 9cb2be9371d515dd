/*
 * Forwards the update dialog's update button to the dialog's updateListener, ignoring the button
 * index and dialog interface passed in.
 */
package tv.zalvetra.console.launcher;

import android.content.DialogInterface;

class UpdateClickListener implements DialogInterface.OnClickListener {
   final SystemUpdateDialog dialog;

   UpdateClickListener(SystemUpdateDialog dialog) {
      this.dialog = dialog;
   }

   public void onClick(DialogInterface _dialog, int which) {
      dialog.updateListener.onUpdateAction();
   }
}
