// Stand-in for the console firmware's system properties: ro.ouya.version is set from the device's start, before the launcher's classes load (robolectric.properties installs this shadow for every test).
package tv.zalvetra.host;

import android.os.SystemProperties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

import tv.zalvetra.stubs.StubData;

@Implements(value = SystemProperties.class, isInAndroidSdk = false)
public class ConsoleProperties extends ShadowSystemProperties {
    static final String VERSION = "ro.ouya.version";

    @Implementation
    protected static String native_get(String key) {
        return native_get(key, "");
    }

    @Implementation
    protected static String native_get(String key, String def) {
        String value = ShadowSystemProperties.native_get(key, def);
        // An unset version key gives updates.json's installed value here, not the default the
        // platform returns.
        if (VERSION.equals(key) && (value == null || value.isEmpty())) {
            return StubData.json("updates.json").optString("installed");
        }
        return value;
    }
}
