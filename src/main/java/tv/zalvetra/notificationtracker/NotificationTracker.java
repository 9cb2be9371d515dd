/*
 * Binder interface for a notification tracking service that adds, removes and lists wrapped
 * notifications; each call can throw RemoteException.
 */
package tv.zalvetra.notificationtracker;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface NotificationTracker extends IInterface {
    void addNotification(NotificationWrapper wrapper) throws RemoteException;

    void removeNotification(NotificationWrapper wrapper) throws RemoteException;

    List getNotifications() throws RemoteException;
}
