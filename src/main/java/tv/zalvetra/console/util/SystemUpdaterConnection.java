/*
 * Binds to the system updater service and holds it as a SystemUpdaterInterface. requestUpdate
 * binds on demand and blocks until onServiceConnected supplies the interface. It then schedules an
 * update with the given callback and blocks again until the callback gets an answer. The service
 * reference is guarded by the class-wide lock, and serviceLock serves only the bind wait. Because
 * of both blocking steps, callers must stay off the main thread, where the connection callbacks
 * arrive.
 */
package tv.zalvetra.console.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import tv.zalvetra.systemupdater.SystemUpdaterInterface;
import tv.zalvetra.systemupdater.SystemUpdaterStub;

public class SystemUpdaterConnection implements ServiceConnection
{
    protected SystemUpdaterInterface service;
    private final Object serviceLock = new Object();
    private Context context;

    public SystemUpdaterConnection(Context context)
    {
        this.context = context;
    }

    public void unbind()
    {
        if (null != this.service)
        {
            context.unbindService(this);
        }
    }

    /**
     * Returns at once if already connected, and throws RemoteException when bindService refuses.
     * Otherwise it waits, looping on null so spurious wakeups do not end the wait early.
     */
    public void bindService() throws RemoteException, InterruptedException
    {
        synchronized(SystemUpdaterConnection.class)
        {
            if (null != service)
            {
                return;
            }

            Intent intent = new Intent();
            intent.setClassName("tv.zalvetra", "tv.zalvetra.systemupdater.SystemUpdaterService");
            if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE))
            {
                throw new RemoteException("SystemUpdaterService could not be bound");
            }
        }

        synchronized(serviceLock)
        {
            while (null == service)
            {
                serviceLock.wait();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        synchronized(SystemUpdaterConnection.class)
        {
            // Clearing the reference makes the next requestUpdate bind again.
            this.service = null;
        }
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        synchronized(SystemUpdaterConnection.class)
        {
            this.service = SystemUpdaterStub.asInterface(service);
        }
        
        synchronized(serviceLock)
        {
            serviceLock.notifyAll();
        }
    }

    public void requestUpdate(boolean allowDialog, boolean showReleasenotes, UpdateResultCallback callback)
        throws RemoteException, InterruptedException
    {
        if (null == service)
        {
            bindService();
        }
        synchronized(SystemUpdaterConnection.class)
        {
            // Checked again under the lock, because a disconnect may have cleared the reference
            // after binding.
            if (null == service)
            {
                throw new RemoteException();
            }
            service.scheduleUpdate(allowDialog, showReleasenotes, callback);
        }
        // Waits outside the class lock, so the connection callbacks that need that lock are not
        // held up.
        callback.awaitResult();
    }
}
