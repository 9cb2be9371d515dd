/*
 * Runs on the UI thread after a successful login and starts console registration through
 * onActiveChanged(false), which uses request code 3.
 */
package tv.zalvetra.console.launcher.startup;

class ReturnToPromptRunnable implements Runnable {
    
    final AccountLoginCallback callback;
    
    ReturnToPromptRunnable(AccountLoginCallback cb) {
        callback = cb;
    }

    @Override
    public void run() 
    {
        callback.activity.onActiveChanged(false);
    }
}
