/*
 * A base result callback for account forms. Completion does nothing, and an error copies per-field
 * messages from the error bundle onto the username, confirm-password and email inputs.
 */
package tv.zalvetra.console.launcher.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.internal.util.StringUtils;

public abstract class FormErrorCallback implements ResultCallback<Void> {
    
    private Activity activity;
    
    public FormErrorCallback(Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onComplete() 
    {
    }
    
    @Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData) 
    {
        showFieldError(R.id.username_field, optionalData, "username");
        showFieldError(R.id.confirm_password_field, optionalData, "password");
        showFieldError(R.id.email_field, optionalData, "email");
    }
    
    // Shows the errors listed under the given key on the matching input field
    private void showFieldError(int componentId, Bundle optionalData, String errorId) {
        // A null bundle, or a key missing from it, leaves the field untouched; an array such as
        // {"too short", "taken"} is shown as "too short, taken".
        if (optionalData != null) {
            String[] errors = optionalData.getStringArray(errorId);
            if (errors != null) {
                EditText field = (EditText) activity.findViewById(componentId);
                // The cast passes the array as the varargs list itself rather than as a single
                // element.
                field.setError(StringUtils.join(", ", (Object[])errors));
            }
        }
    }
}
