package tv.zalvetra.notificationtracker;

import android.os.IInterface;

import java.util.List;

/**
 * Extends IInterface so implementations can be exposed through a Binder.
 */
public interface NotificationTracker extends IInterface {
    void addNotification(NotificationWrapper wrapper);

    void removeNotification(NotificationWrapper wrapper);

    List getNotifications();
}
