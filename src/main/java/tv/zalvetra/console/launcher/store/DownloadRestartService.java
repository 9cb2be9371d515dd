/*
 * IntentService that restarts app downloads on its worker thread. onHandleIntent accepts intents
 * that have no action or the "action_restart_download" action and ignores all others. A
 * "package_name" extra restarts that one package. Without it, the service restarts every
 * interrupted download recorded in the package content provider. Each restart goes through
 * AppsUtils.startAppDownload while holding the service's monitor, which also guards apiClient.
 */
package tv.zalvetra.console.launcher.store;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import tv.zalvetra.console.api.PurchaseServiceConnection;
import tv.zalvetra.console.util.AppsUtils;

/* Restarts app downloads, either a single one or all interrupted ones. */
public class DownloadRestartService extends IntentService {
	private static final Uri RESTART_URI = Uri.parse("content://tv.zalvetra.app.version/packages/");
	
	private static final String[] RESTART_PROJECTION = {"package_name", 
		"downloading_version", "downloading_content_rating" };
	
	private PurchaseServiceConnection apiClient;
	
	public DownloadRestartService() {
		super("DownloadResumer");
	}
	
    @Override
    public IBinder onBind(Intent intent) {
        // Not interested in binding.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        synchronized (this) {
        	apiClient = PurchaseServiceConnection.getInstance(this);
        }
    }
    
    @Override
    public void onDestroy() {
        // Taking the monitor here means onDestroy waits for any restart that holds it before
        // apiClient is cleared.
        synchronized (this) {
        	apiClient.onReady();
            apiClient = null;
        }
        super.onDestroy();
    }

	@Override
	public void onHandleIntent(final Intent intent) {
		// Make sure the intent is for us!
		if (intent.getAction() == null || intent.getAction().equals("action_restart_download")) {
			// If the "version_uuid" or "content_rating" extra is missing, getStringExtra returns
			// null and that null is passed on.
			if (intent.hasExtra("package_name")) {
				// Restart a single package download
				restartDownload(intent.getStringExtra("package_name"),
						intent.getStringExtra("version_uuid"),
						intent.getStringExtra("content_rating"));
			} else {
				// Restart all interrupted downloads
				restartInterruptedDownloads();
			}
		}
	}
	
	private void restartInterruptedDownloads() {
		// Selects rows that have a downloading_version but no download_id, reading back only the
		// three projected columns.
		Cursor cursor = getContentResolver().query(RESTART_URI, RESTART_PROJECTION, 
				"downloading_version IS NOT NULL AND download_id IS NULL", null, null);
		
		int packageIdx = cursor.getColumnIndex("package_name");
		int versionIdx = cursor.getColumnIndex("downloading_version");
		int ratingIdx = cursor.getColumnIndex("downloading_content_rating");
		
		try {
			synchronized(this) {
				while (cursor.moveToNext()) {
					// Rows without a package name or version are skipped, while a null content
					// rating is passed through unchanged.
					if (!cursor.isNull(packageIdx) && !cursor.isNull(versionIdx)) {
						restartDownload(cursor.getString(packageIdx),
								cursor.getString(versionIdx),
								cursor.getString(ratingIdx));
					}
				}
			}
		} finally {
			cursor.close();
		}
	}
	
	private void restartDownload(final String packageName, final String versionUuid,
			final String contentRating) {
		synchronized(this) {
			Log.d("DownloadRestartService", "Restarting download: " +
			           packageName + "@" + versionUuid);
			
    		AppsUtils.startAppDownload(getApplicationContext(), packageName, 
    				versionUuid, -1L, contentRating, false, 
    				System.currentTimeMillis(), null, null);
		}
	}
}
