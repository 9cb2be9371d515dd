/*
 * Receives the result of a user-info request for CreditCardDialogFragment and switches the
 * fragment's content, error and progress views to match. A result stores the username and reveals
 * the content. An error or a completion without a result shows the servers-unreachable text in the
 * error view.
 */
package tv.zalvetra.console.launcher.settings;

import android.os.Bundle;
import android.view.View;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.api.UserInfo;

class AccountInfoCallback implements ResultCallback {
    final CreditCardDialogFragment fragment;

    AccountInfoCallback(CreditCardDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object object) {
        // The result must be a UserInfo; any other non-null type throws ClassCastException.
        onUserInfo((UserInfo) object);
    }

    @Override
    public void onError(int errorCode, String message, Bundle optionalData) {
        // Each update is skipped when the fragment has no activity, so a reply that arrives after
        // detachment touches no views.
        if (fragment.getActivity() != null) {
            fragment.contentView.setVisibility(View.GONE);
            fragment.errorView.setVisibility(View.VISIBLE);
            fragment.progressView.setVisibility(View.GONE);
            fragment.errorView.setText(R.string.ouya_servers_unreachable_body);
        }
    }

    @Override
    public void onComplete() {
        if (fragment.getActivity() != null) {
            fragment.contentView.setVisibility(View.GONE);
            fragment.errorView.setVisibility(View.VISIBLE);
            fragment.progressView.setVisibility(View.GONE);
            fragment.errorView.setText(R.string.ouya_servers_unreachable_body);
        }
    }

    public void onUserInfo(UserInfo userInfo) {
        if (fragment.getActivity() != null) {
            fragment.username = userInfo.getUsername();
            fragment.contentView.setVisibility(View.VISIBLE);
            fragment.errorView.setVisibility(View.GONE);
            fragment.progressView.setVisibility(View.GONE);
        }
    }

}
