/*
 * Detects the device kind once, in the constructor of the process-wide instance, and answers from
 * that stored value from then on.
 */
package tv.zalvetra.console.api;

import android.os.Build;
import android.text.TextUtils;

import tv.zalvetra.console.util.SystemProperties;

/**
 * The kind of device the launcher runs on. The console's own system sets the property
 * "ro.ouya.version"; the other supported console is known by its model name.
 */
public class OuyaPlatform
{
    private static OuyaPlatform instance;

    private final ConsoleType consoleType;

    private OuyaPlatform()
    {
        // The property is checked first, so a device that sets it is OUYA whatever its model;
        // TextUtils.isEmpty counts both a missing value and an empty one as unset.
        if (!TextUtils.isEmpty(SystemProperties.get("ro.ouya.version", null)))
        {
            consoleType = ConsoleType.OUYA;
        }
        else if (Build.MODEL != null && Build.MODEL.toUpperCase().contains("MOJO"))
        {
            consoleType = ConsoleType.MOJO;
        }
        else
        {
            consoleType = ConsoleType.UNKNOWN;
        }
    }

    public static synchronized OuyaPlatform getInstance()
    {
        if (instance == null)
        {
            instance = new OuyaPlatform();
        }
        return instance;
    }

    public ConsoleType getConsoleType()
    {
        return consoleType;
    }

    /** True on the console hardware itself. */
    public boolean isOuya()
    {
        return consoleType == ConsoleType.OUYA;
    }
}
