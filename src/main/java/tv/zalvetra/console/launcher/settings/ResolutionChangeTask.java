package tv.zalvetra.console.launcher.settings;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.OuyaAlertBuilder;

/**
 * Writes the chosen HDMI resolution through the activity's content provider on a background
 * thread, then asks the user on the UI thread whether the result is acceptable.
 */
class ResolutionChangeTask extends AsyncTask {
    final ResolutionActivity activity;

    ResolutionChangeTask(ResolutionActivity a) {
        activity = a;
    }

    @Override
    protected Object doInBackground(Object... args) {
        // The first element of args is the resolution string, such as "1080p".
        return applyResolution((String[]) args);
    }

    @Override
    protected void onPostExecute(Object args) {
        // Runs on the UI thread once the write has returned; the dialog appears even if the write
        // failed.
        showConfirmDialog((Void) args);
    }

    protected void showConfirmDialog(Void args) {
        OuyaAlertBuilder adb = new OuyaAlertBuilder(activity);
        adb.setMessage(R.string.is_resolution_ok)
                .setPositiveButton(R.string.ok, new ResolutionConfirmListener(this))
                .setNegativeButton(R.string.cancel, new ResolutionCancelListener(this));
        adb.create().show();
    }

    protected Void applyResolution(String... args) {
        ContentValues newValue = new ContentValues();
        // The key carries a "system:" prefix and is inserted at ResolutionActivity.SETTINGS_URI; a
        // null insert result means the write failed and is only logged.
        newValue.put("system:persist.tegra.hdmi.resolution", args[0]);
        if (activity.getContentResolver().insert(ResolutionActivity.SETTINGS_URI, newValue) == null) {
            Log.e("OUYA", "Failed to set property");
        }
        return null;
    }
}
