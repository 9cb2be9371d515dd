/*
 * UninstallTaskReceiver posts this to the main looper. run reads the context and package name
 * through the receiver's task and shows the uninstall-failed toast.
 */
package tv.zalvetra.console.util;

class ShowUninstallFailedRunnable implements Runnable
{
    final UninstallTaskReceiver receiver;
    
    ShowUninstallFailedRunnable(UninstallTaskReceiver receiver)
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
