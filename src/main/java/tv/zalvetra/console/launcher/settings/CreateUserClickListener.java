/*
 * A view click handler that only calls applySystemUiFlags on the owning create-user activity.
 */
package tv.zalvetra.console.launcher.settings;

import android.view.View;

class CreateUserClickListener implements View.OnClickListener {
    
    final CreateUserActivity activity;
    
    CreateUserClickListener(CreateUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) 
    {
        activity.applySystemUiFlags();
    }
}
