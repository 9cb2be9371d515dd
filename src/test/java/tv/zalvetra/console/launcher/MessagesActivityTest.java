/*
 * Tests the launcher's message list, which is built from notifications posted to the host's
 * notification store. notification builds one whose content intent views a URI and can optionally
 * auto-cancel. Tests post these, open ManageActivity and MessagesActivity, press A on menu items,
 * and read back the started activities and what is left in the store. The first test also checks
 * that Manage's unread badge hides once every message has been opened.
 */
package tv.zalvetra.console.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.settings.ManageActivity;
import tv.zalvetra.console.launcher.ui.MenuView;
import tv.zalvetra.host.Host;
import tv.zalvetra.host.HostApplication;
import tv.zalvetra.host.Settle;
import tv.zalvetra.notificationtracker.NotificationWrapper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", application = HostApplication.class)
public class MessagesActivityTest {

    static Notification notification(Application app, String text, String uri, boolean autoCancel) {
        Notification n = new Notification();
        n.tickerText = text;
        // Recent platform levels require a mutability flag. The URIs differ, so two PendingIntents
        // stay distinct even though both use request code 0.
        n.contentIntent = PendingIntent.getActivity(app, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), PendingIntent.FLAG_IMMUTABLE);
        if (autoCancel) {
            // With FLAG_AUTO_CANCEL, opening the message removes it from the store instead of
            // keeping it as seen.
            n.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        return n;
    }

    static void settle() {
        // Ten rounds of idling the main looper with 20 ms sleeps let work from other threads post
        // back and run, then Settle.quiet is called.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Settle.quiet();
    }

    /** Manage shows the unread count; Messages lists them; opening one marks it seen (or drops it) and runs its action. */
    @Test
    public void unreadCountAndOpeningMessages() {
        Application app = RuntimeEnvironment.getApplication();
        Host.notifications.post("update", notification(app, "Update ready", "ouya://launcher/manage/update", false));
        Host.notifications.post("promo", notification(app, "New games", "ouya://launcher/discover", true));

        ActivityController<ManageActivity> manage = Robolectric.buildActivity(ManageActivity.class).setup();
        settle();
        TextView badge = (TextView) manage.get().findViewById(R.id.messages_button).findViewById(R.id.count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Both posted messages are unread, so the badge reads 2.
        assertEquals("2", badge.getText().toString());

        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        settle();
        MenuView menu = (MenuView) messages.findViewById(R.id.menu_items);
        assertEquals(2, menu.getChildCount());
        // Child 0 is the update message, shown in upper case.
        assertEquals("UPDATE READY", ((TextView) menu.getChildAt(0)).getText().toString());

        // Releasing A on the selected item runs its content intent.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals("ouya://launcher/manage/update", shadowOf(app).getNextStartedActivity().getDataString());
        // Moves the selection to the second item before A is pressed again.
        menu.select(1, false);
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals("ouya://launcher/discover", shadowOf(app).getNextStartedActivity().getDataString());

        List<?> left = Host.notifications.getNotifications();
        // The auto-cancelling promo is gone; the update remains and is marked visible (seen).
        assertEquals(1, left.size());
        assertTrue(((NotificationWrapper) left.get(0)).visible);

        // Pausing and resuming Manage refreshes the badge. Nothing unread is left, so it turns
        // INVISIBLE.
        manage.pause().resume();
        settle();
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    /** With nothing posted the list says so. */
    @Test
    public void noMessages() {
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        settle();
        MenuView menu = (MenuView) messages.findViewById(R.id.menu_items);
        // With nothing posted, the menu shows a single placeholder row rather than staying empty.
        assertEquals(1, menu.getChildCount());
        assertEquals(messages.getString(R.string.no_messages), ((TextView) menu.getChildAt(0)).getText().toString());
    }

    /** A message without an action is only marked seen. */
    @Test
    public void openingAMessageWithoutAnAction() {
        Application app = RuntimeEnvironment.getApplication();
        Notification welcome = notification(app, "Welcome", "ouya://launcher/discover", false);
        // Clearing contentIntent leaves a message with no action to run.
        welcome.contentIntent = null;
        Host.notifications.post("welcome", welcome);

        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        settle();
        MenuView menu = (MenuView) messages.findViewById(R.id.menu_items);
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));

        // No activity starts, yet the message is kept and marked seen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertTrue(((NotificationWrapper) Host.notifications.getNotifications().get(0)).visible);
    }
}
