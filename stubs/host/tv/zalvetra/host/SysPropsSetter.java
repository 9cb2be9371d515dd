// Stand-in for the console firmware's property setter: answers tv.zalvetra.sysprops.ACTION_SET_PROPERTY by setting the system property.
package tv.zalvetra.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowSystemProperties;

/** Extras "name" and "value"; the property is then read back through android.os.SystemProperties. */
public class SysPropsSetter extends BroadcastReceiver {
    public static final String ACTION = "tv.zalvetra.sysprops.ACTION_SET_PROPERTY";

    public static IntentFilter filter() {
        return new IntentFilter(ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra("name");
        if (name != null) {
            ShadowSystemProperties.override(name, intent.getStringExtra("value"));
        }
    }
}
