/*
 * Messages screen: sets the activity_messages layout, limits the controller legend to the A and B
 * buttons, looks up the notification tracker through getSystemService, then starts a
 * MessagesLoadTask given this activity.
 */
package tv.zalvetra.console.launcher;

import android.os.Bundle;
import android.view.KeyEvent;

import tv.zalvetra.console.R;
import tv.zalvetra.notificationtracker.NotificationTracker;

public class MessagesActivity extends OuyaActivity {
    NotificationTracker notificationTracker;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        getControllerLegend().setVisibleButtons(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B);
        this.notificationTracker = (NotificationTracker) getSystemService("notification tracker");
        new MessagesLoadTask(this).execute(new Void[]{(Void) null});
    }
}
