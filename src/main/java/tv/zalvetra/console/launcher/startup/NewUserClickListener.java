/*
 * Opens account creation for a result under request code 1;
 * CreateUserPromptActivity.onActivityResult matches that code and goes on to registration when the
 * result is 2.
 */
package tv.zalvetra.console.launcher.startup;

import android.content.Intent;
import android.view.View;

import tv.zalvetra.console.launcher.settings.CreateUserActivity;

class NewUserClickListener implements View.OnClickListener {
    
    final CreateUserPromptActivity activity;
    
    NewUserClickListener(CreateUserPromptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) 
    {
        activity.startActivityForResult(new Intent(activity, CreateUserActivity.class), 1);
    }
}
