/*
 * Reads an Android system property by reflection on the non-public android.os.SystemProperties.
 * Any exception along the way, from a missing class to a failed invoke, yields defaultValue.
 */
package tv.zalvetra.console.util;

import java.lang.reflect.Method;

/**
 * Reads a system property through the hidden android.os.SystemProperties. Any failure gives the
 * default.
 */
public class SystemProperties {
    public static String get(String key, String defaultValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The static get is invoked with a null receiver.
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
