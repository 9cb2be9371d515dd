/*
 * Closes the code-entry dialog when its cancel button is clicked, without running any command.
 */
package tv.zalvetra.console.launcher;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
   final CodeEntryDialog dialog;

   CancelClickListener(CodeEntryDialog dialog) {
      this.dialog = dialog;
   }

   public void onClick(View v) {
      dialog.dismiss();
   }
}
