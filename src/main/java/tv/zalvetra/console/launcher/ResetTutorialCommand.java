/*
 * Debug command that announces itself with a toast and a debug log entry under CodeEntryDialog's
 * tag. It then stores false as the double-tap tutorial flag through AppsUtils for the dialog's
 * activity.
 */
package tv.zalvetra.console.launcher;

import android.util.Log;
import android.widget.Toast;

import tv.zalvetra.console.util.AppsUtils;

class ResetTutorialCommand implements Runnable {
   final CodeEntryDialog dialog;

   ResetTutorialCommand(CodeEntryDialog dialog) {
      this.dialog = dialog;
   }

   public void run() {
      Toast.makeText(dialog.getActivity(),
            "Clearing double-tap tutorial flag", Toast.LENGTH_SHORT)
            .show();
      Log.d(CodeEntryDialog.TAG, "Clearing double-tap tutorial flag");
      AppsUtils.setDoubleTapShown(dialog.getActivity(), false);
   }
}
