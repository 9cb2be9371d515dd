/*
 * Gives a one-shot answer on whether the device has a connected active network, reading the system
 * ConnectivityManager without probing any server.
 */
package tv.zalvetra.console.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityUtil {
    /**
     * Is our network connected?
     * 
     * @param bLogErrors
     *                if we should log errors?
     */
    public static boolean isNetworkConnected(Context context, boolean bLogErrors) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing connectivity service counts as not connected; bLogErrors only decides whether
        // the reason is logged.
        if (cm == null) {
            if (bLogErrors) {
                Log.w("ConnectivityUtil", "Could not get connectivity service");
            }
            return false;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            if (bLogErrors) {
                Log.v("ConnectivityUtil", "No active network");
            }
            return false;
        }

        // Unlike the poller's check, isAvailable is not consulted; only isConnected decides the
        // result.
        return activeNetwork.isConnected();
    }
}
