/*
 * Form callback for a password change. Errors go to the FormErrorCallback base with the activity
 * given to it. Success shows a password-updated alert, and its OK button finishes the
 * change-password activity.
 */
package tv.zalvetra.console.launcher.settings;

import android.app.Activity;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertBuilder;

class PasswordUpdateCallback extends FormErrorCallback {
        final ChangePasswordActivity activity;

        PasswordUpdateCallback(ChangePasswordActivity activity, Activity formErrorActivity) {
            super(formErrorActivity);
            this.activity = activity;
        }

        @Override
        public void onSuccess(Void result) {
            onPasswordUpdated(result);
        }

        public void onPasswordUpdated(Void result) {
            new OuyaAlertBuilder(activity)
                    .setTitle(activity.getString(R.string.password_updated))
                    .setPositiveButton(R.string.ok,new PasswordUpdatedListener(this))
                    .show();
        }
    }
