/*
 * Base for the update screens that keeps one binding to the updater service. bindUpdaterService
 * and the two connection callbacks change updaterService and bindRequested under a lock on the
 * class object, which every instance shares, so the pair moves from idle to pending to connected
 * and back. Subclasses supply showUpdateError and onActiveChanged, and clearCurrentActivity hands
 * the apply step to ApplyUpdateTask, which reads the same two fields while it waits.
 */
package tv.zalvetra.systemupdater;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import tv.zalvetra.console.launcher.OuyaActivity;
import tv.zalvetra.console.util.SystemUpdateUtils;

/**
 * Base for the update screens. It binds the updater service on create and unbinds on destroy when
 * a connection was made or is still pending.
 */
public abstract class AbstractUpdaterActivity extends OuyaActivity
    implements ServiceConnection {
  /**
   * Null until onServiceConnected, and null again after onServiceDisconnected; ApplyUpdateTask
   * polls it.
   */
  protected SystemUpdaterInterface updaterService;
  /**
   * True from bindService until a connection callback arrives, which stops a second bind while one
   * is pending.
   */
  protected boolean bindRequested = false;

  /**
   * The downloaded file is checked first, so a bad file gives UpdateFileMD5 even if the
   * incremental check would also fail; Success comes back only when both checks pass.
   */
  public UpdateResult applySystemUiFlags() {
    if (SystemUpdateUtils.validateDownloadedUpdate(this)) {
      if (SystemUpdateUtils.validateIncrementalUpdate(this)) {
        return UpdateResult.Success;
      } else {
        return UpdateResult.SystemModified;
      }
    } else {
      return UpdateResult.UpdateFileMD5;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    bindUpdaterService();
  }

  @Override
  protected void onDestroy() {
    // A bind still pending holds the connection too.
    if (updaterService != null || bindRequested) {
      unbindService(this);
    }
    super.onDestroy();
  }

  @Override
  public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    synchronized (AbstractUpdaterActivity.class) {
      updaterService = SystemUpdaterStub.asInterface(iBinder);
      bindRequested = false;
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName componentName) {
    synchronized (AbstractUpdaterActivity.class) {
      updaterService = null;
      bindRequested = false;
    }
  }

  public void bindUpdaterService() {
    synchronized (AbstractUpdaterActivity.class) {
      // Both conditions must hold, so repeated calls while a bind is pending or connected do
      // nothing.
      if (!bindRequested && updaterService == null) {
        Intent intent = new Intent();
        intent.setClassName("tv.zalvetra", "tv.zalvetra.systemupdater.SystemUpdaterService");
        bindService(intent, this, Context.BIND_AUTO_CREATE);
        bindRequested = true;
      }
    }
  }

  protected abstract void onActiveChanged(boolean active);

  public final void clearCurrentActivity() {
    // A new task is made on each call because an AsyncTask instance can run only once.
    ApplyUpdateTask applyUpdateTask = new ApplyUpdateTask(this);
    applyUpdateTask.execute((Void) null);
  }

  public void onValidationFailed() {
    final String TAG = "UpdateActivity";
    Log.e(TAG, "Update failed due to validation issue");
    // Download info is cleared before the subclass shows its error screen.
    SystemUpdateUtils.reserveCacheSpace();
    SystemUpdateUtils.clearDownloadInfo(this);
    showUpdateError(UpdateError.ValidationFailed);
  }

  protected abstract void showUpdateError(UpdateError error);
}
