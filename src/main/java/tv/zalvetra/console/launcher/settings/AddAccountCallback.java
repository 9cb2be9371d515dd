/*
 * Receives the result of the add-account request made by AddAccountClickListener and reports it
 * through that listener's ManageActivity.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.util.Log;

import tv.zalvetra.console.api.ResultCallback;

class AddAccountCallback implements ResultCallback<Void> {

    final AddAccountClickListener listener;

    AddAccountCallback(AddAccountClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Void v) {
        listener.activity.clearCurrentActivity();
    }

    @Override
    public void onError(int errorCode, String stackTrace, Bundle optionalData) {
        // The error code goes only to the log. The message shown to the user holds just the stack
        // trace text, wrapped as "Unable to add account (…)".
        Log.e("OUYASettings", "Unable to add account; " + errorCode + " : " + stackTrace);
        StringBuilder msgBuilder = new StringBuilder(128);
        msgBuilder.append("Unable to add account (");
        msgBuilder.append(stackTrace);
        msgBuilder.append(')');
        listener.activity.showError(msgBuilder.toString());
    }

    @Override
    public void onComplete() {
    }

}
