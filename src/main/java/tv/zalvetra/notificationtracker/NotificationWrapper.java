/*
 * Parcelable holding a Notification, a tag and a visibility flag. It writes the tag string, a
 * visibility byte, then the notification, and NotificationWrapperCreator reads them back in the
 * same order.
 */
package tv.zalvetra.notificationtracker;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

public class NotificationWrapper implements Parcelable {
    public final String tag;
    public boolean visible;
    public final Notification notification;

    /**
     * visible is true only for byte 1; any other byte gives false.
     */
    public NotificationWrapper(String tag, byte visible, Notification notification) {
        this.tag = tag;
        this.visible = visible == 1;
        this.notification = notification;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        // Written as 1 or 0 to match the constructor's test for 1.
        dest.writeByte((byte) (visible ? 1 : 0));
        notification.writeToParcel(dest, 0);
    }

    public static final Creator CREATOR = new NotificationWrapperCreator();
}
