/*
 * Lazily created, synchronized singleton: the id is read once, on first use, and the same string
 * is returned afterwards.
 */
package tv.zalvetra.console.util;

import android.content.Context;
import android.os.Build;

/**
 * The console's id: its serial number. getInstance may be called before the context is attached
 * (from an activity constructor), so the context is not used.
 */
public class ConsoleId {
    private static ConsoleId instance;
    private final String id;

    private ConsoleId() {
        // Reads the ro.serialno property and passes Build.SERIAL as the fallback value.
        id = SystemProperties.get("ro.serialno", Build.SERIAL);
    }

    /**
     * The context argument is never used, so any value works here, null included.
     */
    public static synchronized ConsoleId getInstance(Context context) {
        if (instance == null) {
            instance = new ConsoleId();
        }
        return instance;
    }

    public String getConsoleId() {
        return id;
    }
}
