/*
 * Handles the cached user info reply for ManageAccountActivity. It stores the username in
 * accountName and shows "username ▪ email" in the header, while failures and cancellation are only
 * logged.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.api.UserInfo;

class UserInfoCallback implements ResultCallback<UserInfo> {

    final ManageAccountActivity activity;

    UserInfoCallback(ManageAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        // Setting accountName here is what enables the parental controls entry in
        // AccountMenuClickListener.
        activity.accountName = userInfo.getUsername();
        String info = userInfo.getUsername() + " \u25aa " + userInfo.getEmail();
        TextView nameTextView = (TextView)activity.findViewById(R.id.username_and_email);
        nameTextView.setText(info);
    }

    @Override
    public void onError(int errorCode, String stackTrace, Bundle optionalData) {
        Log.e(ManageAccountActivity.TAG, "requestCachedUserInfo failure (" + errorCode + "): " + stackTrace);
    }

    @Override
    public void onComplete() {
        Log.w(ManageAccountActivity.TAG, "requestCachedUserInfo cancelled");
    }
}
