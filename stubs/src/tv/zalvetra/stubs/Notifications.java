// Stand-in for the console's "notification tracker" system service: keeps the notifications the console's programs posted, and which of them the user has seen.
package tv.zalvetra.stubs;

import android.app.Notification;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.zalvetra.notificationtracker.NotificationTracker;
import tv.zalvetra.notificationtracker.NotificationWrapper;

/** addNotification keeps a notification as seen (replacing one of the same tag); removeNotification drops it. */
public class Notifications implements NotificationTracker {
    private final List<NotificationWrapper> notifications = new ArrayList<NotificationWrapper>();

    /** A program of the console posts a notification; it stays unseen until the user opens it. */
    public synchronized void post(String tag, Notification notification) {
        remove(tag);
        notifications.add(new NotificationWrapper(tag, (byte) 0, notification));
    }

    @Override
    public synchronized void addNotification(NotificationWrapper wrapper) {
        remove(wrapper.tag);
        notifications.add(new NotificationWrapper(wrapper.tag, (byte) 1, wrapper.notification));
    }

    @Override
    public synchronized void removeNotification(NotificationWrapper wrapper) {
        remove(wrapper.tag);
    }

    @Override
    public synchronized List getNotifications() {
        return new ArrayList<NotificationWrapper>(notifications);
    }

    private void remove(String tag) {
        for (Iterator<NotificationWrapper> it = notifications.iterator(); it.hasNext();) {
            String t = it.next().tag;
            if (t == null ? tag == null : t.equals(tag)) {
                it.remove();
            }
        }
    }

    @Override
    public IBinder asBinder() {
        // Gives no Binder, unlike an AIDL service, whose Stub returns itself from asBinder, so
        // this tracker cannot be handed across processes or linked to death.
        return null;
    }
}
