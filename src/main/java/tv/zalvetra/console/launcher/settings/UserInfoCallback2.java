package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.api.UserInfo;

/**
 * Shows the account username on the payment screen; both success and error clear the current
 * activity.
 */
class UserInfoCallback2
        extends BaseCallback {
    final PaymentActivity activity;

    UserInfoCallback2(PaymentActivity a) {
        activity = a;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to UserInfo, so any other type throws before the name is shown.
        showUserInfo((UserInfo) result);
    }

    public void showUserInfo(UserInfo userInfo) {
        TextView ouyaUsername = (TextView) activity.findViewById(R.id.username);
        ouyaUsername.setText(userInfo.getUsername());

        activity.clearCurrentActivity();
    }

    @Override
    public void onError(int i, String s, Bundle bundle) {
        activity.clearCurrentActivity();
    }
}
