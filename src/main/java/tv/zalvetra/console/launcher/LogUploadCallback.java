/*
 * Result handler for a log upload. On success it stores the sequence number just sent under
 * last_upload_logs_seq_num, marking the latest acknowledged upload. Errors and completion only
 * log.
 */
package tv.zalvetra.console.launcher;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

class LogUploadCallback implements tv.zalvetra.console.api.ResultCallback {
    final LogUploader owner;
    final SharedPreferences prefs;
    final String seqNum;

    LogUploadCallback(LogUploader uploader, SharedPreferences prefs, String seqNum) {
        owner = uploader;
        this.prefs = prefs;
        this.seqNum = seqNum;
    }

    @Override
    public void onSuccess(Object result) {
        onUploadSuccess((Void) result);
    }

    public void onUploadSuccess(Void result) {
        Log.d("StatusChecks", "Successfully uploaded logs");
        // apply() writes asynchronously. After a failed upload the stored value keeps the previous
        // sequence number.
        prefs.edit().putString("last_upload_logs_seq_num", seqNum).apply();
    }

    @Override
    public void onError(int errCode, String errMessage, Bundle optionalData) {
        Log.e("StatusChecks", "Failed to upload logs (" + errCode + "): " + errMessage);
    }

    @Override
    public void onComplete() {
        Log.d("StatusChecks", "Cancelled upload logs");
    }
}
