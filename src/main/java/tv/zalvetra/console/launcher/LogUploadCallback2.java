/*
 * Reports the outcome of a log upload started by SubmitLogsCommand as short toasts. Each callback
 * builds its text from string resources using the stored context. SubmitLogsCommand supplies the
 * application context, so the toasts do not depend on the closed code-entry dialog.
 */
package tv.zalvetra.console.launcher;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ResultCallback;

class LogUploadCallback2 implements ResultCallback<Void> {
   final SubmitLogsCommand command;
   final Context context;

   LogUploadCallback2(SubmitLogsCommand command, Context context) {
      this.command = command;
      this.context = context;
   }

   @Override
   public void onSuccess(Void arg0) {
      Toast.makeText(context, context.getString(R.string.logs_uploaded),
            Toast.LENGTH_SHORT).show();
   }

   @Override
   public void onError(int errorCode, String description, Bundle optionalData) {
      // The error code is passed as a format argument to logs_failed, so for errorCode 404 the
      // toast shows 404 in the failure text; description and optionalData are ignored.
      Toast.makeText(
            context,
            context.getString(R.string.logs_failed,
                  errorCode), Toast.LENGTH_SHORT).show();
   }

   @Override
   public void onComplete() {
      Toast.makeText(context, context.getString(R.string.logs_failed, -999),
            Toast.LENGTH_SHORT).show();
   }
}
