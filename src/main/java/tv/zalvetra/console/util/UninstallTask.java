/*
 * Uninstalls one package in the background, after first registering the receiver that handles its
 * result. The receiver is chosen by the same checks the uninstall path uses: the app's own result
 * broadcasts when the API session uses the package installer, the OE installer's broadcasts when
 * that installer is present, and the system removal broadcasts otherwise. Each receiver reads this
 * task's package-private fields and unregisters itself from the application context.
 */
package tv.zalvetra.console.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;

import tv.zalvetra.console.api.ApiSession;
import tv.zalvetra.console.api.content.ContentService;

public class UninstallTask extends AsyncTask<Void, Void, Void>
{
    String packageName;
    Context context;
    ContentService contentStore;
    boolean clearData;
    boolean removeFromDatabase;

    public UninstallTask(String packageName, boolean clearData, boolean removeFromDatabase, Context context)
    {
        super();
        this.packageName = packageName;
        this.context = context;
        this.clearData = clearData;
        this.removeFromDatabase = removeFromDatabase;
        // Receivers call deleteAllMods on this when removeFromDatabase is true.
        this.contentStore = ContentService.getInstance(this.context);
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        ApiSession apiSession = ApiSession.getInstance();
        // Same test as PackageInstallUtil.uninstallPackage, so the receiver matches the path taken.
        if (!apiSession.usesPackageInstaller())
        {
            if (AppsUtils.isInstallerInstalled(context))
            {
                // Listen for the result from the OE installer
                IntentFilter uninstallFilter = new IntentFilter(
                        "tv.zalvetra.oe.installer.PACKAGE_UNINSTALLED");
                uninstallFilter.addAction(
                        "tv.zalvetra.oe.installer.PACKAGE_UNINSTALL_FAILED");
                BroadcastReceiver uninstallReceiver = new OeUninstallReceiver(this);
                context.getApplicationContext()
                        .registerReceiver(uninstallReceiver, uninstallFilter);
            }
            else
            {
                // Listen for the system package removal
                IntentFilter uninstallFilter = new IntentFilter(
                        "android.intent.action.PACKAGE_FULLY_REMOVED");
                uninstallFilter.addAction("android.intent.action.PACKAGE_REMOVED");
                // PACKAGE_REMOVED intents carry a package: data URI, and a filter without a
                // matching data scheme would not match them.
                uninstallFilter.addDataScheme("package");
                BroadcastReceiver uninstallReceiver = new PackageRemovedReceiver(this);
                context.getApplicationContext()
                        .registerReceiver(uninstallReceiver, uninstallFilter);
            }
        }
        else
        {
            // Listen for the uninstall result
            IntentFilter uninstallFilter = new IntentFilter(
                    "tv.zalvetra.PACKAGE_UNINSTALLED");
            uninstallFilter.addAction("tv.zalvetra.PACKAGE_UNINSTALL_FAILED");
            BroadcastReceiver uninstallReceiver = new UninstallTaskReceiver(this);
            context.getApplicationContext().registerReceiver(uninstallReceiver,
                    uninstallFilter);
        }

        // Runs after registration, so the receiver is in place before any result broadcast;
        // clearData is passed through unchanged.
        PackageInstallUtil.uninstallPackage(context, packageName, clearData);
        return null;
    }
}
