/*
 * UninstallMultipleReceiver posts this to the main looper when a package's uninstall fails. run
 * shows the uninstall-failed toast using the context and package name captured at construction.
 */
package tv.zalvetra.console.util;

import android.content.Context;

class ShowInstallFailedRunnable implements Runnable
{
    final UninstallMultipleReceiver receiver;
    final Context context;
    final String packageName;
    
    ShowInstallFailedRunnable(UninstallMultipleReceiver receiver, Context context, String packageName)
    {
        this.receiver = receiver;
        this.context = context;
        this.packageName = packageName;
    }
    
    @Override
    public void run()
    {                
        ToastUtils.showUninstallFailed(this.context, this.packageName);
    }
}
