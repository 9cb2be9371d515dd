/*
 * One of the ConsoleConfigs checks: when the server config names an upload sequence number,
 * ENABLE_UPLOAD_LOGS holds, and the number differs from the one saved in launcher_prefs, it asks
 * the user service to upload logs with a callback holding the prefs and number. Control returns
 * through config.proceed at once, without waiting for the upload.
 */
package tv.zalvetra.console.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import tv.zalvetra.console.api.UserServiceConnection;
import tv.zalvetra.console.util.ConfigKey;
import tv.zalvetra.console.util.ConfigManager;

/**
 * Check LOG_UPLOAD: uploads the logs once for each new UPLOAD_LOGS_SEQ_NUM the server config
 * names.
 */
class LogUploader {
    final ConsoleConfigs config;

    LogUploader(ConsoleConfigs config) {
        this.config = config;
    }

    void check() {
        String seqNum = ConfigManager.getString(ConfigKey.UPLOAD_LOGS_SEQ_NUM, null);
        SharedPreferences prefs = ConsoleConfigs.currentActivity.getSharedPreferences("launcher_prefs",
                Context.MODE_PRIVATE);
        if (seqNum != null && ConfigManager.getBoolean(ConfigKey.ENABLE_UPLOAD_LOGS, true)
                && !seqNum.equals(prefs.getString("last_upload_logs_seq_num", null))) {
            UserServiceConnection.getInstance(ConsoleConfigs.currentActivity)
                    .uploadLogs(new LogUploadCallback(this, prefs, seqNum));
        }
        config.proceed();
    }
}
