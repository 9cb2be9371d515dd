/*
 * Handles a failed download-URL fetch for the task of a DownloadCallback. It logs the error,
 * cancels that task's download, then acts on the error code. Code 2027 opens PaymentActivity, code
 * 100001 shows the message alone as a toast, and any other code shows the message followed by the
 * code.
 */
package tv.zalvetra.console.util;

import android.content.Intent;
import android.util.Log;

import tv.zalvetra.console.launcher.settings.PaymentActivity;

class FetchErrorRunnable implements Runnable
{
    final DownloadCallback owner;

    FetchErrorRunnable(final DownloadCallback owner, final int errorCode, final String errorMessage)
    {
        this.owner = owner;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run()
    {
        Log.e("DownloadApkTask", "Could not fetch download URL (errorCode " + this.errorCode + ", errorMessage " + this.errorMessage + ")");
        // The download is cancelled before any UI is shown, so it stops whatever the error code
        // is.
        this.owner.task.cancelDownload();
        if (this.errorCode == 2027) {
            // Show the payment activity
            Intent paymentApiIntent = new Intent(this.owner.task.context, PaymentActivity.class);
            // The task context may be the application context (queued downloads).
            paymentApiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.owner.task.context.startActivity(paymentApiIntent);
        } else if (this.errorCode == 100001) {
            ToastUtils.showToast(this.owner.task.context,
                    this.errorMessage);
        } else {
            ToastUtils.showToast(this.owner.task.context,
                    this.errorMessage + " (" + this.errorCode + ")");
        }
    }

    /**
     * Code and message are captured at construction and only read in run.
     */
    final int errorCode;

    final String errorMessage;
}
