/*
 * Fills the messages screen with one row per tracked notification without blocking the UI thread.
 * loadMessages runs in the background and hands each NotificationWrapper to publishProgress, so
 * addMessageViews builds rows on the UI thread as they arrive. Its Boolean result then goes to
 * showEmptyState. The constructor runs on the thread that creates the task; it finds the menu view
 * and installs a MessageClickListener that reads each row's tag.
 */
package tv.zalvetra.console.launcher;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.ui.MenuView;
import tv.zalvetra.console.ui.PseudoLocaleResources;
import tv.zalvetra.console.widgets.OuyaTextView;
import tv.zalvetra.notificationtracker.NotificationTracker;
import tv.zalvetra.notificationtracker.NotificationWrapper;

final class MessagesLoadTask extends AsyncTask<Void, NotificationWrapper, Boolean> {
   final MessagesActivity activity;
   private MenuView menu;

   @Override
   protected Boolean doInBackground(Void... params) {
      return loadMessages(params);
   }

   @Override
   protected void onPostExecute(Boolean result) {
      showEmptyState(result);
   }

   @Override
   protected void onProgressUpdate(NotificationWrapper... values) {
      addMessageViews(values);
   }

   MessagesLoadTask(MessagesActivity activity) {
      this.activity = activity;
      menu = (MenuView) activity.findViewById(R.id.menu_items);
      menu.setItemClickedListener(new MessageClickListener(this,
            activity));
   }

   /**
    * Returns true when at least one notification was published and false for a null or empty list.
    * It returns null when the activity has no tracker or the tracker call throws RemoteException.
    */
   protected Boolean loadMessages(Void... params) {
      NotificationTracker tracker = activity.notificationTracker;
      try {
         if (tracker != null) {
            List notifications = activity.notificationTracker
                  .getNotifications();
            if (notifications != null && !notifications.isEmpty()) {
               Iterator it = notifications.iterator();
               while (it.hasNext()) {
                  publishProgress((NotificationWrapper) it.next());
               }
               return true;
            } else {
               return false;
            }
         }
      } catch (RemoteException e) {
         Log.e("OUYAMessages",
               "Problem checking for notifications", e);
      }
      return null;
   }

   /**
    * Skips wrappers whose ticker text is null, since the row text is taken from it. A wrapper
    * marked visible gets the read-message layout, and each wrapper is stored as its row's tag for
    * MessageClickListener.
    */
   protected void addMessageViews(NotificationWrapper... vals) {
      for (NotificationWrapper wrapper : vals) {
         if (wrapper.notification.tickerText != null) {
            int id = R.layout.list_item_message;
            if (wrapper.visible) {
               id = R.layout.list_item_message_read;
            }
            OuyaTextView view = (OuyaTextView) PseudoLocaleResources
                  .inflate(activity.getLayoutInflater(), id);
            // Upper-casing uses the default locale.
            view.setText(wrapper.notification.tickerText.toString()
                  .toUpperCase());
            view.setTag(wrapper);
            menu.addView(view);
         }
      }
   }

   /**
    * Treats null the same as false, so a missing tracker or a failed remote call also shows the
    * no-messages row; that row uses the unread layout and has no tag.
    */
   protected void showEmptyState(Boolean populated) {
      if (populated == null || !populated) {
         OuyaTextView emptyView = (OuyaTextView) PseudoLocaleResources
               .inflate(activity.getLayoutInflater(),
                     R.layout.list_item_message);
         emptyView.setText(R.string.no_messages);
         menu.addView(emptyView);
      }
   }
}
