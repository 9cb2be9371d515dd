/*
 * Starts the existing-account sign-in by calling loginExistingUser on the prompt activity when its
 * button is clicked.
 */
package tv.zalvetra.console.launcher.startup;

import android.view.View;

class ExistingUserClickListener implements View.OnClickListener {
    
    final CreateUserPromptActivity activity;
    
    ExistingUserClickListener(CreateUserPromptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) 
    {
        activity.loginExistingUser();
    }
}
