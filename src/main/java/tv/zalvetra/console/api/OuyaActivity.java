/*
 * Base activity that collects feature flags by OR into one private int; for example, a(1) then
 * a(4) leaves flags at 5.
 */
package tv.zalvetra.console.api;

import android.app.Activity;

/**
 * Base of the launcher's activities. Subclasses set feature flags from their constructor
 * through {@link #a(int)}.
 */
public class OuyaActivity extends Activity
{
    private int flags;

    /**
     * Adds the given feature flags to this activity's flags.
     */
    protected final void a(int flag)
    {
        flags |= flag;
    }

}
