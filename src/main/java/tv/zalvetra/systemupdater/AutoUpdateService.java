/*
 * Runs update checks one intent at a time on IntentService's worker thread. It asks
 * SystemUpdateUtils.checkForUpdate for an update and may store the returned expiresAt in the
 * AutoUpdate preferences. Each of the three checked exceptions is logged and not rethrown.
 */
package tv.zalvetra.systemupdater;

import android.app.IntentService;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONException;

import tv.zalvetra.console.R;
import tv.zalvetra.console.util.PendingValue;
import tv.zalvetra.console.util.SystemUpdateUtils;
import tv.zalvetra.console.util.UpdateResultCallback;

public class AutoUpdateService extends IntentService {

  public AutoUpdateService() {
    super("OUYA Auto Update Service");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    final String TAG = "AutoUpdateService";
    // Defaults to true when the extra is missing.
    final boolean explicitEnable = intent.getBooleanExtra("trigger_auto_update", true);
    try {
      PendingValue pv = SystemUpdateUtils.checkForUpdate(
              this,
              false,
              false,
              R.string.update_download_title,
              R.string.update_download_description,
              new UpdateResultCallback()
      );
      // The condition reduces to: expiresAt is set, pv.active is false and the extra is true. Only
      // then is that value stored under autoupdate_download_id.
      if ((pv.active || pv.expiresAt != null) && explicitEnable && !pv.active) {
        getSharedPreferences("AutoUpdate", MODE_PRIVATE).edit()
            .putLong("autoupdate_download_id", pv.expiresAt).apply();
      }
    } catch (JSONException e) {
      Log.e(TAG, "Error attempting to start update download", e);
    } catch (RemoteException e) {
      Log.e(TAG, "Error attempting to start update download", e);
    } catch (InterruptedException e) {
      Log.e(TAG, "Error attempting to start update download", e);
    }
  }

}
