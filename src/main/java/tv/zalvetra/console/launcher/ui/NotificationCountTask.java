/*
 * Counts notifications not yet marked visible in the background and shows the total on a badge
 * view. countUnread asks the notification tracker service for its list and counts entries whose
 * visible flag is false. A missing service, a null or empty list, or a remote failure yields 0.
 * onPostExecute then hides the badge for 0 and shows the number otherwise.
 */
package tv.zalvetra.console.launcher.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import tv.zalvetra.notificationtracker.NotificationTracker;
import tv.zalvetra.notificationtracker.NotificationWrapper;

public class NotificationCountTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    private TextView badge;

    public NotificationCountTask (Context context, TextView badge) {
        this.context = context;
        this.badge = badge;
    }

    protected void updateBadge(Integer unread) {
        // INVISIBLE rather than GONE keeps the badge's space in the layout.
        if (unread == 0) {
            badge.setVisibility(View.INVISIBLE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(unread.toString());
        }
    }

    protected Integer countUnread(Void... voids) {
        int unread = 0;
        NotificationTracker tracker = (NotificationTracker) context
                .getSystemService("notification tracker");
        if (tracker != null) {
            try {
                List<NotificationWrapper> noti = tracker.getNotifications();
                if (noti != null && !noti.isEmpty()) {
                    for (NotificationWrapper message : noti) {
                        if (!message.visible) {
                            unread++;
                        }
                    }
                }
            } catch (RemoteException e) {
                // The list call fails before any counting, so a remote error reports 0.
                Log.e("MessageCountPopulator",
                        "Problem checking for notifications", e);
            }
        }
        return unread;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return countUnread();
    }

    @Override
    protected void onPostExecute(Integer unread) {
        updateBadge(unread);
    }
}
