/*
 * Answers feature questions for the UI. The first two follow ApiSession.isConsole, so both are
 * true on any supported console type; the third probes the platform's ListView by reflection.
 */
package tv.zalvetra.console.api;

import android.widget.ListView;

/**
 * Console features of the platform the launcher runs on.
 */
public class ApiConfig
{
    private static ApiConfig instance;

    public static synchronized ApiConfig getInstance()
    {
        if (instance == null)
        {
            instance = new ApiConfig();
        }
        return instance;
    }

    /** The console features (controller checks, idle timer) apply on a console. */
    public boolean isEnabled()
    {
        return ApiSession.getInstance().isConsole();
    }

    /** A console is driven by controllers, so touch mode is ignored there. */
    public boolean isTouchModeDisabled()
    {
        return ApiSession.getInstance().isConsole();
    }

    /** The console's system adds ListView.setSelectionScrollingEnabled(boolean). */
    public boolean hasSelectionScrollingSetting()
    {
        try
        {
            // getMethod finds only public methods, so this is true just when the running system's
            // ListView exposes this public method; the lookup is repeated on every call.
            ListView.class.getMethod("setSelectionScrollingEnabled", boolean.class);
            return true;
        }
        catch (NoSuchMethodException e)
        {
            return false;
        }
    }
}
