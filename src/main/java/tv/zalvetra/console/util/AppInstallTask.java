/*
 * Installs a downloaded APK for one package and tracks its progress in the shared versions content
 * provider. The UI-thread pre-step marks the package as installing and shows a status overlay. The
 * background step then registers one of three InstallReceiver subclasses and starts the install.
 * The receivers, not this task, record the outcome, delete the download record through
 * removeDownloadRecord and unregister themselves.
 */
package tv.zalvetra.console.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.launcher.StatusOverlay;
import tv.zalvetra.console.launcher.apps.AppVersionStore;

public class AppInstallTask extends AsyncTask<Void, Integer, Void>
{
	final Context context;
	ContentResolver resolver;
	final String apkPath;
	final String displayName;
	final String packageName;
	final String version;
	final String contentRating;
	final String uploadedAt;
	final boolean external;
	final Uri versionUri;
	final AppVersionStore versionStore;
	final Long downloadId;
	
	public AppInstallTask(Context context, String apkPath, String displayName, String packageName, String version, String contentRating, String uploadedAt, boolean external) {
		// The application context, so the install receivers can be registered from a manifest receiver.
		this.context = context.getApplicationContext();
		this.resolver = context.getContentResolver();
		this.apkPath = apkPath;
		this.displayName = displayName;
		this.packageName = packageName;
		this.version = version;
		this.contentRating = contentRating;
		this.uploadedAt = uploadedAt;
		this.external = external;
		this.versionUri = SharedAppsUtils.getVersionUri(packageName);
		this.versionStore = new AppVersionStore(context);
		
		// Read once at construction; removeDownloadRecord skips removal when this is null.
		this.downloadId = versionStore.getDownloadId(packageName);
	}
	
	@Override
	protected void onPreExecute() {
		ContentValues versionValues = new ContentValues();
		
		// Download fields are cleared in the same update that sets installing_version, and
		// installing_version is added only for a signed-in session.
		AppVersionStore.clearDownloadFields(versionValues, true);
		if (ApiSession.getInstance().isSignedIn()) {
			versionValues.put("installing_version", version);
		}
		
		resolver.update(versionUri, versionValues, null, null);
		
		Log.i("InstallTask", "Auto-installing "+packageName+" toExternal="+external);
		if (ApiSession.getInstance().isSignedIn()) {
			StatusOverlay.show(String.format(context.getString(R.string.toast_download_complete_message), displayName));
		}
	}
	
	@Override
	protected Void doInBackground(Void... args) {
		return installInBackground(args);
	}
	
	protected Void installInBackground(Void... args) {
		File file = new File(apkPath);
		Uri apkUri = Uri.fromFile(file);
		
		// Computed before the install starts so it reflects whether the package existed
		// beforehand; the receivers use it for their metrics.
		boolean wasUpgrade = AppVersionStore.installedVersionOf(context, packageName) != null;
		
		final InstallReceiver installReceiver;
		final IntentFilter installReceiverFilter;
		
		// Receiver choice: the session's package-installer mode wins, then an installed external
		// installer, and otherwise the system package-added broadcast.
		if (ApiSession.getInstance().usesPackageInstaller()) {
			installReceiver = new OuyaInstallReceiver(this);
			installReceiverFilter = ((OuyaInstallReceiver)installReceiver).buildFilter();
		} else if (AppsUtils.isInstallerInstalled(context)) {
			installReceiver = new ExternalInstallReceiver(this, file, wasUpgrade);
			installReceiverFilter = ((ExternalInstallReceiver)installReceiver).buildFilter();
		} else {
			installReceiver = new PackageAddedReceiver(this, file, wasUpgrade);
			installReceiverFilter = ((PackageAddedReceiver)installReceiver).buildFilter();
		}
		// Registered before installPackage so a result broadcast sent during that call is not
		// missed; each receiver unregisters itself once it sees this package.
		context.registerReceiver(installReceiver, installReceiverFilter);
		
		PackageInstallUtil.installPackage(context, apkUri, packageName, displayName, version, contentRating, uploadedAt, external);
		
		return null;
	}
	
	void removeDownloadRecord() {
		if (downloadId != null) {
			DownloadUtils.removeDownload(context, downloadId);
		}
	}
}
