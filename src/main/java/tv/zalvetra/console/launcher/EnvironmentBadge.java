/*
 * Shows a build-type label in the bottom-right corner of a layout, but only when the settings
 * provider reports a nonzero build type. The constructor asks getBuildType twice, once directly
 * and once through isBadgeEnabled; after the first query the value comes from a static cache
 * shared by all instances.
 */
package tv.zalvetra.console.launcher;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

class EnvironmentBadge implements Tickable {
    // Cached build type shared by all instances; -1 until it has been queried
    private static int buildTypeCache = -1;

    public EnvironmentBadge(Activity activity, FrameLayout container, int marginHorizontal,
            int marginVertical) {
        // A build type of 0 means no badge. That is the case when the provider returns no cursor,
        // when it returns no rows, or when it stores 0.
        if (isBadgeEnabled(activity)) {
            TextView badge = new TextView(activity);
            FrameLayout.LayoutParams badgeLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            badge.setLayoutParams(badgeLayoutParams);
            badgeLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            badgeLayoutParams.setMargins(marginHorizontal, marginVertical, marginHorizontal,
                    marginVertical);

            // Only types 1 to 3 get a label. Any other nonzero type still adds a TextView, but
            // with no text.
            switch (getBuildType(activity)) {
            case 1:
                badge.setText("STAGING");
                break;
            case 2:
                badge.setText("LOCAL");
                break;
            case 3:
                badge.setText("MIRROR");
                break;
            }

            badge.setTextSize(20);
            container.addView(badge);
        }
    }

    protected boolean isBadgeEnabled(Activity activity) {
        int buildType = getBuildType(activity);
        return (buildType != 0);
    }

    protected int getBuildType(Activity activity) {
        // The cache is static, so the provider is queried at most once per process. Later changes
        // to the setting are not seen until the process restarts.
        if (buildTypeCache != -1) {
            return buildTypeCache;
        } else {
            Cursor cursor = activity.getContentResolver().query(
                    Uri.parse("content://tv.zalvetra.settings/values/isDebug"),
                    null, null, null, null);
            if (null == cursor) {
                buildTypeCache = 0;
                return buildTypeCache;
            }
            try {
                if (!cursor.moveToNext()) {
                    buildTypeCache = 0;
                    return buildTypeCache;
                }
                // Reads column index 1 of the first row. Only one row is used.
                buildTypeCache = cursor.getInt(1);
                return buildTypeCache;
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * No periodic work; the badge's text is fixed once built.
     */
    @Override
    public void tick() {
    }
}
