/*
 * One of the ConsoleConfigs checks. Unless USER_MESSAGES is off, check sends a request for
 * /api/v1/user_messages through the purchase service. parseMessages reads the reply's messages
 * array, and showMessage posts a dialog runnable for one entry at a time. Every path ends in
 * proceed, including a failed request build, an unparsable reply and an empty array.
 */
package tv.zalvetra.console.launcher;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.util.ConfigKey;
import tv.zalvetra.console.util.ConfigManager;

/**
 * Check USER_MESSAGES: fetches {"messages":[{"url":...}, ...]} and shows each page in turn; the
 * chain proceeds after the last one.
 */
class UserMessages {
    final ConsoleConfigs config;

    UserMessages(ConsoleConfigs config) {
        this.config = config;
    }

    void check() {
        if (!ConfigManager.getBoolean(ConfigKey.USER_MESSAGES, true)) {
            proceed();
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("path", "/api/v1/user_messages");
            PurchaseServiceConnection.getInstance(ConsoleConfigs.currentActivity)
                    .requestPurchases(request, new UserMessagesCallback(this));
        } catch (JSONException e) {
            proceed();
        }
    }

    void parseMessages(String json) {
        try {
            showMessage(0, new JSONObject(json).getJSONArray("messages"));
        } catch (JSONException e) {
            Log.e("StatusChecks", "Error parsing user messages: " + e);
            proceed();
        }
    }

    void showMessage(int index, JSONArray messages) {
        if (index < messages.length()) {
            // An entry may be an object with a url field or a plain string; an object without url
            // yields an empty string from optString.
            String url = messages.optJSONObject(index) != null
                    ? messages.optJSONObject(index).optString("url") : messages.optString(index);
            // Only one dialog is posted per call; the index and the whole array travel with it.
            ConsoleConfigs.handler.post(new MessageDialogRunnable(this, index, messages, url));
        } else {
            proceed();
        }
    }

    void proceed() {
        config.proceed();
    }
}
