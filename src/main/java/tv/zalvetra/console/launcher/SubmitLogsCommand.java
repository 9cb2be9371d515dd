/*
 * Debug command that, when the ENABLE_UPLOAD_LOGS config is true or unset, shows a gathering toast
 * and asks UserServiceConnection to upload logs. The outcome is reported through
 * LogUploadCallback2; when the config is false it does nothing.
 */
package tv.zalvetra.console.launcher;

import android.content.Context;
import android.widget.Toast;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.UserServiceConnection;
import tv.zalvetra.console.util.ConfigKey;
import tv.zalvetra.console.util.ConfigManager;

class SubmitLogsCommand implements Runnable {
   final CodeEntryDialog dialog;

   SubmitLogsCommand(CodeEntryDialog dialog) {
      this.dialog = dialog;
   }

   public void run() {
      if (ConfigManager.getBoolean(ConfigKey.ENABLE_UPLOAD_LOGS, true)) {
         // ContinueClickListener dismisses the code-entry dialog right after this method returns,
         // so the later upload callback toasts use the longer-lived application context.
         Context context = dialog.getActivity().getApplicationContext();
         Toast.makeText(context, context
               .getString(R.string.logs_gathering),
               Toast.LENGTH_SHORT).show();

         UserServiceConnection.getInstance(
               context).uploadLogs(
               new LogUploadCallback2(this, context));
      }
   }
}
