/*
 * Receives the storage location chosen for an uploaded APK and starts the install on the main
 * thread. It toasts that installing has begun and registers an InstallResultReceiver on the
 * application context to toast the outcome. onComplete toasts that the install was cancelled, and
 * errors are ignored.
 */
package tv.zalvetra.console.launcher.developer.http;

import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import tv.zalvetra.console.R;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.util.PackageInstallUtil;
import tv.zalvetra.console.util.StorageLocation;
import tv.zalvetra.console.util.ToastUtils;

class InstallCallback implements ResultCallback {
    final ApkUploadHandler handler;
    final Uri apkUri;

    InstallCallback(ApkUploadHandler handler, Uri apkUri) {
        this.handler = handler;
        this.apkUri = apkUri;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to StorageLocation.
        final StorageLocation sl = (StorageLocation) result;

        // With no external storage this is called at once on the server thread; install on the main one
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onInstallChoice(sl);
            }
        });
    }

    public void onInstallChoice(StorageLocation sl) {
        // The flag is true only for EXTERNAL_STORAGE; every other location passes false.
        PackageInstallUtil.installApk(this.handler.getContext(), this.apkUri, sl == StorageLocation.EXTERNAL_STORAGE);

        ToastUtils.showToastResource(this.handler.getContext(), R.string.make_upload_status_installing);

        // A new receiver for each install, registered on the application context, which lasts as
        // long as the process; it unregisters itself after its first broadcast.
        InstallResultReceiver installReceiver = new InstallResultReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("tv.zalvetra.PACKAGE_INSTALLED");
        filter.addAction("tv.zalvetra.PACKAGE_INSTALL_FAILED");
        this.handler.getContext().getApplicationContext().registerReceiver(installReceiver, filter);
    }

    @Override
    public void onComplete() {
        ToastUtils.showToastResource(this.handler.getContext(), R.string.make_upload_install_cancelled);
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle optional) {

    }
}
