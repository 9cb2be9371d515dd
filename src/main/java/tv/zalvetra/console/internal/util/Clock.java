/*
 * Single shared instance, created at class load, that returns the current wall-clock time in
 * milliseconds since the epoch.
 */
package tv.zalvetra.console.internal.util;

public class Clock {
    private static Clock instance;
    static {
        instance = new Clock();
    }

    public static Clock getInstance() {
        return instance;
    }

    public long now() {
        return System.currentTimeMillis();
    }
}
