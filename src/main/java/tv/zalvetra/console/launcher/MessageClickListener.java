/*
 * Reacts to a message row being selected in the messages menu. The row's tag holds the
 * NotificationWrapper that MessagesLoadTask attached when it built the row. The listener updates
 * the activity's notification tracker according to the notification's auto-cancel flag, then fires
 * the notification's content intent. Remote and cancelled-intent failures are logged instead of
 * rethrown.
 */
package tv.zalvetra.console.launcher;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.RemoteException;
import android.util.Log;

import tv.zalvetra.console.launcher.ui.MenuItemSelectionListener;
import tv.zalvetra.console.widgets.OuyaTextView;
import tv.zalvetra.notificationtracker.NotificationWrapper;

class MessageClickListener implements MenuItemSelectionListener {
   final MessagesLoadTask task;
   final MessagesActivity activity;

   MessageClickListener(MessagesLoadTask task, MessagesActivity activity) {
      this.task = task;
      this.activity = activity;
   }

   public void onItemSelected(OuyaTextView view) {
      NotificationWrapper note = (NotificationWrapper) view.getTag();
      // The empty-state row built by MessagesLoadTask gets no tag, so selecting it lands here and
      // does nothing.
      if (note == null) {
         return;
      }
      try {
         if ((note.notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            task.activity.notificationTracker.removeNotification(note);
         } else {
            task.activity.notificationTracker.addNotification(note);
         }
         // The tracker update comes first, so if it throws RemoteException the content intent is
         // not sent.
         if (note.notification.contentIntent != null) {
            note.notification.contentIntent.send();
         }
      } catch (RemoteException e) {
         Log.e("OUYAMessages", "Problem removing notification", e);
      } catch (PendingIntent.CanceledException e) {
         Log.e("OUYAMessages", "Problem removing notification", e);
      }
   }
}
