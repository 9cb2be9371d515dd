/*
 * Sends package install, APK install, uninstall and move requests to one of three back ends. When
 * OuyaPlatform reports OUYA hardware, every request is an explicit intent to the
 * tv.zalvetra.packagemanager service. Elsewhere, package install and uninstall go to the
 * tv.zalvetra.oe.installer service when AppsUtils finds it. Otherwise they fall back to the
 * standard Android installer or uninstall activity. Each method only fires its intent and returns,
 * reporting no outcome.
 */
package tv.zalvetra.console.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import tv.zalvetra.console.api.OuyaPlatform;

public class PackageInstallUtil {

    /**
     * Supply a valid file URI and relevant meta data to install a package
     */
    public static void installPackage(final Context context, Uri uri, String packageName, String friendlyPackageName, String packageVersion, String contentRating, String uploadedAt, boolean toExternal) {
        if (OuyaPlatform.getInstance().isOuya()) {
            Intent intent = new Intent("tv.zalvetra.intent.action.INSTALL_PACKAGE");
            intent.setClassName("tv.zalvetra.packagemanager", "tv.zalvetra.packagemanager.PackageManagerService");
            // The URI travels as a string extra rather than as intent data, so the receiving
            // service gets text to parse.
            intent.putExtra("package_file", uri.toString());
            intent.putExtra("package_name", packageName);
            intent.putExtra("friendly_package_name", friendlyPackageName);
            intent.putExtra("package_version", packageVersion);
            intent.putExtra("content_rating", contentRating);
            intent.putExtra("uploaded_at", uploadedAt);
            intent.putExtra("to_external", toExternal);
            context.startService(intent);
        } else {
            if (AppsUtils.isInstallerInstalled(context)) {
                Intent intent = new Intent("tv.zalvetra.oe.installer.intent.action.INSTALL_PACKAGE");
                intent.setClassName("tv.zalvetra.oe.installer", "tv.zalvetra.oe.installer.PackageManagerService");
                intent.putExtra("package_file", uri.toString());
                intent.putExtra("package_name", packageName);
                intent.putExtra("to_external", toExternal);
                // For this service the descriptive metadata goes in a nested Bundle under
                // custom_data_bundle. Only package_file, package_name and to_external stay
                // top-level extras.
                Bundle customDataBundle = new Bundle();
                customDataBundle.putString("friendly_package_name", friendlyPackageName);
                customDataBundle.putString("package_version", packageVersion);
                customDataBundle.putString("content_rating", contentRating);
                customDataBundle.putString("uploaded_at", uploadedAt);
                intent.putExtra("custom_data_bundle", customDataBundle);
                context.startService(intent);
            } else {
                // The system installer activity gets only the URI and the APK MIME type; metadata
                // and toExternal are dropped. FLAG_ACTIVITY_NEW_TASK is required because context
                // may not be an Activity.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        }
    }

    /**
     * Supply a valid file URI to install an APK
     */
    public static void installApk(final Context context, Uri uri, boolean toExternal) {
        if (OuyaPlatform.getInstance().isOuya()) {
            Intent intent = new Intent("tv.zalvetra.intent.action.INSTALL_APK");
            intent.setClassName("tv.zalvetra.packagemanager", "tv.zalvetra.packagemanager.PackageManagerService");
            intent.putExtra("package_file", uri.toString());
            intent.putExtra("to_external", toExternal);
            context.startService(intent);
        } else {
            // Unlike installPackage, this never tries the oe installer service off OUYA hardware
            // and always opens the system installer.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Supply a valid package name to uninstall a package
     */
    public static void uninstallPackage(Context context, String packageName, boolean dontDeleteData) {
        if (OuyaPlatform.getInstance().isOuya()) {
            Intent intent = new Intent("tv.zalvetra.intent.action.UNINSTALL_PACKAGE");
            intent.setClassName("tv.zalvetra.packagemanager", "tv.zalvetra.packagemanager.PackageManagerService");
            intent.putExtra("package_name", packageName);
            intent.putExtra("dont_delete_data", dontDeleteData);
            context.startService(intent);
        } else {
            if (AppsUtils.isInstallerInstalled(context)) {
                Intent intent = new Intent("tv.zalvetra.oe.installer.intent.action.UNINSTALL_PACKAGE");
                intent.setClassName("tv.zalvetra.oe.installer", "tv.zalvetra.oe.installer.PackageManagerService");
                intent.putExtra("package_name", packageName);
                intent.putExtra("dont_delete_data", dontDeleteData);
                context.startService(intent);
            } else {
                Log.d("PackageInstallUtil", "Using standard uninstall activity");
                // Example: com.example.game becomes package:com.example.game. dontDeleteData is
                // not passed to this activity.
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    private static Intent buildMovePackageIntent(String packageName, boolean move) {
        Intent intent = new Intent("tv.zalvetra.intent.action.MOVE_PACKAGE");
        intent.setClassName("tv.zalvetra.packagemanager", "tv.zalvetra.packagemanager.PackageManagerService");
        intent.putExtra("package_name", packageName);
        // The move flag is sent under the same to_external key the install paths use.
        intent.putExtra("to_external", move);
        return intent;
    }

    public static void movePackage(final Context context, String packageName, boolean move) {
        // Always targets the OUYA package manager service, with no platform check or fallback.
        context.startService(buildMovePackageIntent(packageName, move));
    }

}
