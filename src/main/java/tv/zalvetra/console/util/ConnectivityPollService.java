/*
 * Keeps one process-wide connectivity poller. start builds the single instance: the constructor
 * resolves the status and walled-garden URLs and prepares a daemon thread running
 * ConnectivityPoller, then startPolling registers a ConnectivityReceiver and starts that thread.
 * setConnectivity and wakePoll are package-level entry points for updating state and for waking
 * threads that wait on pollLock. The connection state is guarded by stateLock, and isConnected
 * throws IllegalStateException until start has run.
 */
package tv.zalvetra.console.util;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.provider.Settings;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

public class ConnectivityPollService
{
    private static ConnectivityPollService instance;

    /**
     * Returns defaultValue when the secure setting is unset, which Settings.Secure.getString
     * reports as null.
     */
    private static String getSettingOrDefault(ContentResolver contentResolver, String key, String defaultValue)
    {
        String result = Settings.Secure.getString(contentResolver, key);
        if (null == result)
        {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Only the first call creates and starts the instance, because of the class lock and the null
     * check. Later calls do nothing, even when they pass another context.
     */
    public static void start(Context context)
    {
        synchronized(ConnectivityPollService.class)
        {
            if (null == instance)
            {
                instance = new ConnectivityPollService(context);

                instance.startPolling();
            }
        }
    }

    public static boolean isConnected()
    {
        if (null == instance)
        {
            throw new IllegalStateException(
                    "ConnectivityPollService has not been started!");
        }
        else
        {
            return instance.currentlyConnected();
        }
    }

    private boolean currentlyConnected()
    {
        synchronized(stateLock)
        {
            return this.connected;
        }
    }

    /**
     * Writes both values in one stateLock section, the same lock that currentlyConnected reads
     * under.
     */
    final void setConnectivity(boolean connected, int maxAge)
    {
        synchronized(stateLock)
        {
            this.connected = connected;
            this.maxAge = maxAge;
        }
    }
    int pollIntervalMs = 120000;
    int retryIntervalMs = 30000;
    static URL statusUrl;
    static URL walledGardenUrl;
    boolean connected = false;
    int maxAge = 0;
    Context context;
    final Object stateLock = new Object();
    final Object pollLock = new Object();
    boolean paused = false;
    boolean resumeEnabled = true;
    long lastPollTime = 0;
    volatile boolean stopped = false;

    /**
     * Matches a whole string that contains max-age=<digits> and captures the digits, so "public,
     * max-age=300" gives 300 in group 1.
     */
    final Pattern maxAgePattern = Pattern.compile(".*max-age=(\\d+).*");

    BroadcastReceiver receiver = new ConnectivityReceiver(this);
    Thread pollThread;

    private ConnectivityPollService(Context context)
    {
        this.context = context;

        // statusUrl is assigned before walledGardenUrl. A malformed status URL leaves both unset,
        // while a malformed walled-garden URL leaves only that one unset, and either error is only
        // logged.
        try
        {
            String walledGardenUrlString = getSettingOrDefault(
                    context.getContentResolver(),
                    "wifi_watchdog_walled_garden_url",
                    "http://clients3.google.com/generate_204");
            String statusUrlString = System.getProperty("OUYA_STATUS_SERVER_URL",
                    "http://status.example/api/v1/status");
            // An empty property value falls back to the same default as an unset one.
            if (0 == statusUrlString.length())
            {
                statusUrlString = "http://status.example/api/v1/status";
            }
            Log.d("ConnectivityPollService", "Status Url: " + statusUrlString);
            statusUrl = new URL(statusUrlString);
            walledGardenUrl = new URL(walledGardenUrlString);
        }
        catch (MalformedURLException e)
        {
            Log.wtf("ConnectivityPollService", e);
        }

        // The thread is configured here but started only in startPolling. Priority 3 is below
        // Thread.NORM_PRIORITY, and as a daemon it does not keep the VM from exiting.
        pollThread = new Thread(new ConnectivityPoller(this));
        pollThread.setName("ConnectivityPoll Thread");
        pollThread.setPriority(3);
        pollThread.setDaemon(true);
    }

    private void startPolling()
    {
        IntentFilter filter = new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("tv.zalvetra.download.ACTION_RESUME_DOWNLOADS");
        filter.addAction("tv.zalvetra.download.ACTION_PAUSE_DOWNLOADS");

        // The receiver is registered on the context given to start, before the poll thread starts.
        context.registerReceiver(receiver, filter);
        pollThread.start();
    }

    /**
     * Wakes every thread waiting on pollLock, and notifyAll must be called while that monitor is
     * held.
     */
    final void wakePoll()
    {
        synchronized(pollLock)
        {
            pollLock.notifyAll();
        }
    }
}
