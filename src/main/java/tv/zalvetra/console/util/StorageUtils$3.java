package tv.zalvetra.console.util;

import android.content.IntentFilter;

final class StorageUtils$3 extends IntentFilter
{

    StorageUtils$3(String action)
    {
        super(action);
        // An intent carrying data matches only if its scheme is listed. This admits file: URIs.
        addDataScheme("file");
    }
}
