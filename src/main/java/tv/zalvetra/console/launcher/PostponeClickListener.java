/*
 * Forwards the update dialog's postpone button to the dialog's postponeListener, ignoring the
 * button index and dialog interface passed in.
 */
package tv.zalvetra.console.launcher;

import android.content.DialogInterface;

class PostponeClickListener implements DialogInterface.OnClickListener {
   final SystemUpdateDialog dialog;

   PostponeClickListener(SystemUpdateDialog dialog) {
      this.dialog = dialog;
   }

   public void onClick(DialogInterface _dialog, int which) {
      dialog.postponeListener.onUpdateAction();
   }
}
