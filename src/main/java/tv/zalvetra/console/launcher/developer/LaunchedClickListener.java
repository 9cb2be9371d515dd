/*
 * Positive-button handler of the introduction dialog on the make screen. It records make_launched
 * in the preferences, so the dialog is skipped next time unless a config override forces it, then
 * dismisses the dialog.
 */
package tv.zalvetra.console.launcher.developer;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class LaunchedClickListener implements DialogInterface.OnClickListener {
    final MakeActivity activity;
    final SharedPreferences prefs;
    
    LaunchedClickListener(MakeActivity activityy, SharedPreferences prefs) {
        activity = activityy;
        this.prefs = prefs;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        prefs.edit().putBoolean("make_launched", true).apply();
        dialog.dismiss();
    }
}
