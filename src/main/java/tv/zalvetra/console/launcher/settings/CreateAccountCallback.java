/*
 * Reacts to the outcome of saving a new account from the create-user screen. Every path first
 * dismisses the progress dialog. Success returns result code 2 and closes the screen. Completion
 * and errors turn the submit button back on so the user can try again.
 */
package tv.zalvetra.console.launcher.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import tv.zalvetra.console.R;

class CreateAccountCallback extends FormErrorCallback {
    
    final CreateAccountClickListener listener;
    final ProgressDialog progressDialog;
    
    CreateAccountCallback(CreateAccountClickListener listener, Activity activity, ProgressDialog progressDialog) {
        super(activity);
        this.listener = listener;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSuccess(Void result) 
    {
        progressDialog.dismiss();
        // Result code 2 is the value CreateUserPromptActivity waits for on request 1 before it
        // moves on to console registration.
        listener.activity.setResult(2);
        listener.activity.finish();
    }
    
    @Override
    public void onComplete() 
    {
        progressDialog.dismiss();
        super.onComplete();
        listener.activity.submitButton.setEnabled(true);
    }
    
    @Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData) 
    {
        progressDialog.dismiss();
        super.onError(errorCode, errorMessage, optionalData);
        listener.activity.submitButton.setEnabled(true);
        Toast.makeText(
                listener.activity,
                String.format(
                        listener.activity.getString(R.string.account_creation_failed),
                        errorCode,
                        errorMessage), Toast.LENGTH_LONG).show();
    }
}
