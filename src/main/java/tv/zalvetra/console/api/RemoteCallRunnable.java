package tv.zalvetra.console.api;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * Template class for creating Runnable objects to execute over IPC that
 * report a RemoteException to the callback
 */
public abstract class RemoteCallRunnable
    implements Runnable
{

    protected ResultCallback callback;

    private String action;

    public RemoteCallRunnable(ResultCallback callback, String action)
    {
        this.callback = callback;
        this.action = action;
    }

    /**
     * Subclasses make the IPC call here. A RemoteException from it is caught by run.
     */
    abstract void perform() throws RemoteException;

    @Override
    public void run()
    {
        try {
            perform();
        } catch(RemoteException e) {
            Log.e("OUYASDK", "Remote exception while " + action, e);
            // Any remote failure reaches the callback as error 3003 with an empty message and
            // bundle. callback must be non-null here.
            callback.onError(3003, "", new Bundle());
        }
    }

}
