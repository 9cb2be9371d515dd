/*
 * Looks up the installed home-screen activities off the UI thread for CustomLauncherActivity. It
 * then fills the activity's adapter, marks the current default home and hides the spinner.
 * doInBackground resolves the default home intent and queries every match. onPostExecute applies
 * the results on the UI thread and sets the flag that isCompleted reads.
 */
package tv.zalvetra.console.launcher.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.View;

import java.util.List;

class LauncherQueryTask extends AsyncTask<Void, Void, List> {

    final CustomLauncherActivity activity;
    
    /**
     * Set in the background step only when the resolved home does not belong to the system
     * package, and read afterwards in applyLauncherResults.
     */
    private ResolveInfo homeResolveInfo;

    private boolean completed;

    LauncherQueryTask(CustomLauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List doInBackground(Void... args) {
        return queryHomeActivities(args);
    }

    @Override
    protected void onPostExecute(List list) {
        applyLauncherResults(list);
    }

    public boolean isCompleted() {
        return completed;
    }

    protected List queryHomeActivities(Void... args) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        PackageManager packageManager = activity.getPackageManager();

        ResolveInfo rInfo = packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!rInfo.activityInfo.packageName.equals("android")) {
            homeResolveInfo = rInfo;
        }

        // Flag 0 returns every activity that handles the home intent, the default one included.
        return packageManager.queryIntentActivities(homeIntent, 0);
    }

    protected void applyLauncherResults(List list) {
        // The adapter only appends, so the list is filled once; later resumes keep it
        if (activity.adapter.size() == 0) {
            activity.adapter.addResolveInfos(list);
        }

        // no default home activity is set when the system resolver answered
        if (homeResolveInfo != null) {
            ComponentName ourComponent = new ComponentName(
                    homeResolveInfo.activityInfo.packageName,
                    homeResolveInfo.activityInfo.name);
            activity.adapter.setSelectedComponent(ourComponent);
        }

        activity.spinner.setVisibility(View.GONE);

        // Set last, so isCompleted turns true only after the adapter and spinner are updated.
        completed = true;
    }
}
