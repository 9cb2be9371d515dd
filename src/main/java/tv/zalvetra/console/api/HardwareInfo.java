/*
 * Holds the console type that ApiSession passes in and reads the maker and model from Build on
 * each call; isSupported is true for OUYA and MOJO.
 */
package tv.zalvetra.console.api;

import android.os.Build;

/**
 * What the launcher knows of the device it runs on.
 */
public class HardwareInfo
{
    private final ConsoleType consoleType;

    HardwareInfo(ConsoleType consoleType)
    {
        this.consoleType = consoleType;
    }

    public ConsoleType getConsoleType()
    {
        return consoleType;
    }

    /** Maker and model, for example "Acme Box 2". */
    public String getDescription()
    {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** Only the known consoles are supported. */
    public boolean isSupported()
    {
        return consoleType != ConsoleType.UNKNOWN;
    }
}
