/*
 * Handles the reply to a user-info request by showing the username and founder badge in the
 * activity's overlay. onSuccess casts the result to UserInfo and passes it to showUserInfo, which
 * is public so a UserInfo obtained another way can be shown through the same path; onError only
 * logs.
 */
package tv.zalvetra.console.launcher;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.api.UserInfo;
import tv.zalvetra.console.util.MiscUtil;

class UserInfoCallback extends BaseCallback {
    final OuyaActivity activity;

    UserInfoCallback(OuyaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        UserInfo userInfo = (UserInfo) result;

        showUserInfo(userInfo);
    }

    public void showUserInfo(UserInfo userInfo) {
        // skip, if activity is finished
        if (activity.isFinishing()) {
            MiscUtil.logDebug(OuyaActivity.logTag, "Ignoring cached user info due to finish");
            return;
        }

        TextView tv = (TextView) activity.findViewById(R.id.overlay_username);
        // Each view is looked up by id and skipped if the current layout lacks it.
        if (tv != null) {
            tv.setText(userInfo.getUsername());
            tv.setVisibility(View.VISIBLE);
        }

        View founderBadge = activity.findViewById(R.id.founder_badge);
        if (founderBadge != null) {
            // GONE, not INVISIBLE, so a hidden badge takes no space in the layout.
            founderBadge.setVisibility(userInfo.isFounder() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onError(int error, String errorData, Bundle optionalData) {
        Log.w(OuyaActivity.logTag, "Issue getting user info (" + error + "): "
                + errorData);
        // FIXME Handle error?
    }
}
