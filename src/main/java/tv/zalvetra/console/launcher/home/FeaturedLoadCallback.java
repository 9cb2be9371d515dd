/*
 * Receives the result of the home playlist request from HomeActivity.clearCurrentActivity. On
 * success the JSON goes through CacheTicklerService.visitDiscoverPage into a new HomeTileListener,
 * which fills the featured row, unless a system update dialog is showing. On error, one specific
 * status can lead to a prompt that launches the installer package. Any other status schedules a
 * RetryLoadTask on the main looper ten seconds later.
 */
package tv.zalvetra.console.launcher.home;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import org.json.JSONObject;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.api.BaseCallback;
import tv.zalvetra.console.launcher.SystemUpdateDialogs;
import tv.zalvetra.console.launcher.store.CacheTicklerService;
import tv.zalvetra.console.ui.OuyaAlertBuilder;
import tv.zalvetra.console.util.MiscUtil;

class FeaturedLoadCallback extends BaseCallback {

  final HomeActivity home;

  FeaturedLoadCallback(HomeActivity home) {
    this.home = home;
  }

  @Override
  public void onSuccess(Object result) {
    JSONObject json = (JSONObject) result;
    loadFeatured(json);
  }

  public void loadFeatured(JSONObject json) {
    /* Skip while the update dialog is showing */
    if (!SystemUpdateDialogs.isDialogShown()) {
      CacheTicklerService.visitDiscoverPage(home, json, home.ageGate, new HomeTileListener(home));
    }
  }

  @Override
  public void onError(int status, String message, Bundle details) {
    MiscUtil.logDebug(HomeActivity.TAG, "Error while ticking 'home': " + status);

    if (status == 2039) { /* We need to update the updater. */
      // If the session reports a current version, this status is dropped, and no retry is
      // scheduled.
      if (!ApiSession.getInstance().isOeVersionCurrent()) {
        PackageManager pm = home.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("tv.zalvetra.oe.installer");
        MiscUtil.logDebug(HomeActivity.TAG, "Found installer: " + (intent != null));
        // With no launch intent for the installer there is no prompt and no retry.
        if (intent != null) {
          OuyaAlertBuilder builder = new OuyaAlertBuilder(home);
          builder.setTitle(R.string.update_allcaps);
          builder.setMessage(R.string.oe_launcher_out_of_date);
          builder.setPositiveButton(R.string.yes, new InstallClickListener(this, intent));
          builder.setNegativeButton(R.string.no, new DismissClickListener(this));
          Dialog alert = builder.create();
          alert.show();
        }
      }
    } else {
      Handler handler = new Handler(home.getMainLooper());
      // 10 * 1000 ms = 10 s; the task asks again only if the services are still connected at that
      // point.
      handler.postDelayed(new RetryLoadTask(this), 10 * 1000);
    }
  }
}
