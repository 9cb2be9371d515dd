/*
 * Reply handler for the user messages query. The JSON string is passed to
 * UserMessages.parseMessages. On error it logs and calls the owner's proceed directly, so the
 * owner moves on without any messages.
 */
package tv.zalvetra.console.launcher;

import android.os.Bundle;
import android.util.Log;

import tv.zalvetra.console.api.BaseCallback;

class UserMessagesCallback extends BaseCallback {
    final UserMessages owner;

    UserMessagesCallback(UserMessages messages) {
        owner = messages;
    }

    @Override
    public void onSuccess(Object messages) {
        onMessages((String) messages);
    }

    public void onMessages(String messages) {
        owner.parseMessages(messages);
    }

    @Override
    public void onError(int errCode, String errMessage, Bundle optionalData) {
        Log.e("StatusChecks", "Error querying for user messages, code: " + errCode
                + " message: " + errMessage);

        owner.proceed();
    }
}
