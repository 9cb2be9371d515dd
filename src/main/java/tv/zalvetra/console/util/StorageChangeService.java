/*
 * Tracks external storage events that arrive as start commands, shows a stack of storage dialogs
 * for them, publishes the storage status as a sticky broadcast and logs metrics. Each command's
 * action goes through handleAction, which updates the sticky status, pushes or dismisses dialogs
 * and records the last event in storageState. The enable action switches whether dialogs are made
 * visible. Dialog state lives in the service instance, while the current and previous status live
 * in the sticky broadcast, which the static getters read back.
 */
package tv.zalvetra.console.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.util.LinkedList;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.metrics.MetricsLogger;

public class StorageChangeService extends Service {
    
    private static final String TAG = StorageChangeService.class.getSimpleName();
    
    private static final String ACTION_ENABLE = "tv.zalvetra.intent.action.STORAGE_CHANGE_ENABLED";
    
    /**
     * The last storage event handled; the unmounted branch reads it to skip dismissing dialogs
     * right after a removal.
     */
    private StorageEventType storageState;
    /**
     * Raw list used as a stack of StorageDialog objects: push adds to the front, so peek returns
     * the most recently created dialog.
     */
    private LinkedList notifications;
    private boolean enabled;
    
    @Override
    public void onCreate() {
        super.onCreate();
        notifications = new LinkedList();
        // Dialogs are shown until an enable command with enabled set to false arrives.
        enabled = true;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Commands without an action are logged and otherwise ignored.
        if (intent.getAction() == null) {
            Log.e(TAG, "Cannot start: no action given");
        } else {
            if (intent.getAction().equals(ACTION_ENABLE)) {
                // Set before handleAction runs so that its enable branch sees the new value; a
                // missing extra counts as enabled.
                enabled = intent.getBooleanExtra("enabled", true);
            }
            handleAction(intent.getAction());
        }
        
        // The system does not recreate the service after killing it unless new start commands are
        // pending.
        return Service.START_NOT_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }
    
    private void handleAction(String action) {
        // Events that arrive before the API session is ready are dropped, not queued.
        if (ApiSession.getInstance().isReady()) {
            Log.d(TAG, "Action: " +  action + ", Stack: " + notifications.size());

            if (action.equals("android.intent.action.CHECKING_EXTERNAL_APPLICATIONS")) {
                setStickyStatus("scanning");
                showNotification(StorageEventType.TYPE_CHECKING_EXTERNAL,
                        R.string.checking_for_external_apps_title,
                        R.string.checking_for_external_apps_message);
            } else if (action.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE) ||
                    action.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE) ||
                    action.equals("android.intent.action.EXTERNAL_APPLICATIONS_UNCHANGED")) {
                // Restores the status saved before the scan. For example, the mounted branch
                // publishes previous "mounted", "scanning" then keeps that previous value, and
                // here "mounted" comes back with "scanning" as the new previous value.
                setStickyStatus(getPreviousStorageStatus(this));
                dismissNotification(StorageEventType.TYPE_CHECKING_EXTERNAL);
                reportExternalStorageAttached();
                storageState = StorageEventType.TYPE_SCAN_COMPLETE;
            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                // keep the current status and record "mounted" as the one to restore after the scan
                broadcastStatus(getStorageStatus(this), "mounted");
                dismissNotification(StorageEventType.TYPE_BAD_REMOVAL);
                dismissNotification(StorageEventType.TYPE_EJECT);
                dismissNotification(StorageEventType.TYPE_CHECKING_FILESYSTEM);
                storageState = StorageEventType.TYPE_MOUNTED;
                
            } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                boolean isBadRemoval = false;
                // With no dialog on the stack this is a normal eject: the eject dialog is shown
                // and the eject is reported as not a bad removal. Otherwise it counts as a bad
                // removal only when the newest dialog is the bad-removal one, for example when
                // MEDIA_BAD_REMOVAL arrived first.
                if (notifications.size() == 0)
                    showNotification(StorageEventType.TYPE_EJECT,
                            R.string.eject_started_title,
                            R.string.eject_started_message);
                else
                    isBadRemoval = ((StorageDialog) notifications.peek()).matches(StorageEventType.TYPE_BAD_REMOVAL);
                setStickyStatus("unmounted");
                reportEjected(isBadRemoval);
                storageState = StorageEventType.TYPE_EJECT;
                
            } else if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                setStickyStatus("unmounted");
                dismissNotification(StorageEventType.TYPE_EJECT);
                dismissNotification(StorageEventType.TYPE_CHECKING_FILESYSTEM);
                dismissNotification(StorageEventType.TYPE_CHECKING_EXTERNAL);

                showDismissibleNotification(StorageEventType.TYPE_BAD_REMOVAL,
                        R.string.bad_removal_title,
                        R.string.bad_removal_message, true);
                        
                // The download cancellation runs on the shared thread pool, so this command does
                // not wait for it.
                new CancelExternalDownloadsTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                
                storageState = StorageEventType.TYPE_BAD_REMOVAL;
            } else if (action.equals("tv.zalvetra.intent.action.MEDIA_UNRECOVERABLE_REMOVAL")) {
                setStickyStatus("unmounted");
                dismissNotification(StorageEventType.TYPE_EJECT);
                dismissNotification(StorageEventType.TYPE_CHECKING_FILESYSTEM);
                dismissNotification(StorageEventType.TYPE_CHECKING_EXTERNAL);

                // Uses the bad-removal dialog type with different text, so it replaces any
                // bad-removal dialog already on the stack.
                showDismissibleNotification(StorageEventType.TYPE_BAD_REMOVAL,
                        R.string.unrecoverable_removal_title, 
                        R.string.unrecoverable_removal_message, true);
            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                setStickyStatus("unmounted");
                // An unmount with no pending dialog means no eject was seen first, so the eject
                // dialog is shown and the unmount is reported as a bad removal.
                if (notifications.size() == 0) {
                    showNotification(StorageEventType.TYPE_EJECT,
                            R.string.eject_started_title,
                            R.string.eject_started_message);
                    reportEjected(true);
                } else if (storageState != StorageEventType.TYPE_REMOVED) {
                    dismissNotification(StorageEventType.TYPE_EJECT);
                    dismissNotification(StorageEventType.TYPE_CHECKING_FILESYSTEM);
                    dismissNotification(StorageEventType.TYPE_CHECKING_EXTERNAL);
                }
                storageState = StorageEventType.TYPE_UNMOUNTED;
                
            } else if (action.equals(Intent.ACTION_MEDIA_REMOVED)) {
                setStickyStatus("unmounted");
                dismissNotification(StorageEventType.TYPE_CHECKING_FILESYSTEM);
                dismissNotification(StorageEventType.TYPE_CHECKING_EXTERNAL);
                dismissNotification(StorageEventType.TYPE_EJECT);
                storageState = StorageEventType.TYPE_REMOVED;
                
            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTABLE)) {
                setStickyStatus("unmounted");
                // Shares the filesystem-check type, so the error dialog replaces a pending
                // checking dialog; the NOFS branch below does the same.
                showDismissibleNotification(StorageEventType.TYPE_CHECKING_FILESYSTEM,
                        R.string.unmountable_title,
                        R.string.unmountable_message, true);
                reportAttachFailure("unmountable");
                storageState = StorageEventType.TYPE_UNMOUNTABLE;
                
            } else if (action.equals(Intent.ACTION_MEDIA_NOFS)) {
                setStickyStatus("unmounted");
                showDismissibleNotification(StorageEventType.TYPE_CHECKING_FILESYSTEM,
                        R.string.incompatible_fs_title,
                        R.string.incompatible_fs_message, true);
                reportAttachFailure("no_fs");
                storageState = StorageEventType.TYPE_NOFS;
                
            } else if (action.equals(Intent.ACTION_MEDIA_CHECKING)) {
                setStickyStatus("unmounted");
                // Not dismissible by the user; it stays until a mount, removal or unmount
                // dismisses it, or until an unmountable or no-filesystem error replaces it.
                showNotification(StorageEventType.TYPE_CHECKING_FILESYSTEM,
                        R.string.checking_inserted_disk_title,
                        R.string.checking_inserted_disk_message);
                storageState = StorageEventType.TYPE_CHECKING_FILESYSTEM;
                
            } else if (action.equals(ACTION_ENABLE)) {
                // Only the newest dialog is shown or hidden; older dialogs on the stack keep their
                // visibility.
                if (this.enabled) {
                    if (notifications.size() > 0) 
                        ((StorageDialog) notifications.peek()).show();
                } else {
                    if (notifications.size() > 0) 
                        ((StorageDialog) notifications.peek()).hide();
                }
            }
        }
    }
    
    private void showNotification(StorageEventType type, int title, int message) {
        showDismissibleNotification(type, title, message, false);
    }
    
    private void showDismissibleNotification(StorageEventType type, int title, int message,
            boolean dismissible) {
        // Dismissing first keeps at most one dialog of each type on the stack.
        dismissNotification(type);
        StorageDialog dialog = new StorageDialog(this, this, type, title, message, dismissible);
        // A dialog created while disabled is still pushed, so a later enable command can show it.
        if (enabled)
            dialog.show();
        notifications.push(dialog);
    }

    void dismissNotification(StorageEventType type) {
        // Only the first match is removed; breaking right after the removal also stops the
        // for-each from going on over the list it just changed.
        for (StorageDialog other : (LinkedList<StorageDialog>) notifications) {
            if (other.matches(type)) {
                other.dismiss();
                notifications.remove(other);
                break;
            }
        }
    }

    private void reportExternalStorageAttached() {
        // A missing volume id is logged as "Unknown" instead of skipping the metric.
        String volumeId = StorageUtils.getExternalVolumeId(this);
        if (volumeId == null)
            volumeId = "Unknown";
        try {
            StorageStats stats = StorageSpace.getStorageStats(this,
                    Environment.getExternalStorageDirectory().getPath());
            // Used and free space are logged as decimal strings of the values in the stats.
            MetricsLogger.logMetric(this, "external_storage_attached", "volume_id", volumeId,
                    "hd_space_used", String.valueOf(stats.getUsed()), "hd_space_free",
                    String.valueOf(stats.getAvailable()));
        } catch (IllegalArgumentException e) {
            // errno 5 (EIO) from reading the stats is ignored; anything else is rethrown
            Integer errno = StorageSpace.getErrno();
            if (errno == null || errno.intValue() != 5) {
                throw e;
            }
        }
    }
    
    private void reportAttachFailure(String reason) {
        MetricsLogger.logMetric(this, "external_storage_attach_failed", "reason", reason);
    }
    
    private void reportEjected(boolean isBadRemoval) {
        MetricsLogger.logMetric(this, "external_storage_ejected", "bad_removal",
                isBadRemoval ? "true": "false");
    }
    
    private void setStickyStatus(String status) {
        Log.d(TAG, "Trying to set sticky status to: " + status);
        // Broadcasts only on a real change. The recorded previous status is the one being
        // replaced, except for "scanning", which keeps the previous status already recorded.
        // Repeating the same status keeps the old previous status.
        if (!getStorageStatus(this).equals(status))
            broadcastStatus(status, "scanning".equals(status) ? null : getStorageStatus(this));
    }
    
    private void broadcastStatus(String status, String cachedPrev) {
        // A null cachedPrev keeps the previous status already in the sticky broadcast, which is
        // how a "scanning" update leaves the pre-scan status in place.
        String prevStatus = (cachedPrev != null) ? cachedPrev : getPreviousStorageStatus(this);
        Intent intent = new Intent("tv.zalvetra.intent.action.STORAGE_CHANGED");
        intent.putExtra("storage_status", status);
        intent.putExtra("previous_storage_status", prevStatus);
        // Sticky, so getStorageStatus and later receivers get the last status without having been
        // registered when it was sent.
        sendStickyBroadcast(intent);
        Log.d(TAG, "Actually set sticky status to: " + status + " from " + prevStatus);
    }

    /**
     * Gets the current storage status from the sticky broadcast, or "unmounted"
     * if none has been sent.
     */
    public static String getStorageStatus(Context context) {
        String status = null;
        // Registering a null receiver only returns the current sticky intent, and no receiver is
        // actually registered.
        Intent intent = context.registerReceiver(null, new IntentFilter("tv.zalvetra.intent.action.STORAGE_CHANGED"));
        status = (intent != null) ? intent.getStringExtra("storage_status") : "unmounted";
        return status;
    }

    /**
     * Mirrors getStorageStatus but reads the previous status, also defaulting to "unmounted" when
     * nothing has been broadcast.
     */
    public static String getPreviousStorageStatus(Context context) {
        String status = null;
        Intent intent = context.registerReceiver(null, new IntentFilter("tv.zalvetra.intent.action.STORAGE_CHANGED"));
        status = (intent != null) ? intent.getStringExtra("previous_storage_status") : "unmounted";
        return status;
    }
}
