/*
 * Serves as NotificationWrapper's Parcelable CREATOR, rebuilding instances from a Parcel and
 * making empty arrays of a requested size.
 */
package tv.zalvetra.notificationtracker;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

final class NotificationWrapperCreator implements Parcelable.Creator<NotificationWrapper> {
    @Override
    public NotificationWrapper createFromParcel(Parcel source) {
        return readWrapper(source);
    }

    @Override
    public NotificationWrapper[] newArray(int size) {
        return newWrapperArray(size);
    }

    public NotificationWrapper readWrapper(Parcel source) {
        // Java evaluates arguments left to right, so the reads follow writeToParcel's order: tag,
        // visibility byte, then the Notification.
        return new NotificationWrapper(source.readString(), source.readByte(),
                Notification.CREATOR.createFromParcel(source));
    }

    public NotificationWrapper[] newWrapperArray(int size) {
        return new NotificationWrapper[size];
    }
}
