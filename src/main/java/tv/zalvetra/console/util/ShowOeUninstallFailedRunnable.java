/*
 * OeUninstallReceiver posts this to the main looper. run reads the context and package name
 * through the receiver's task and shows the uninstall-failed toast.
 */
package tv.zalvetra.console.util;

class ShowOeUninstallFailedRunnable implements Runnable
{
    final OeUninstallReceiver receiver;
    
    ShowOeUninstallFailedRunnable(OeUninstallReceiver receiver)
    {
        this.receiver = receiver;
    }
    
    @Override
    public void run()
    {                
        ToastUtils.showUninstallFailed(
            this.receiver.task.context, 
            this.receiver.task.packageName);
    }
}
