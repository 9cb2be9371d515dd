/*
 * Runs on a background thread as the polling loop of ConnectivityPollService, probing reachability
 * over HTTP and broadcasting connectivity changes. Each pass of run decides whether a check is due
 * from the shared lastPollTime, the connected flag and the poll or retry interval, then waits on
 * pollLock for the time left or for the next interval. checkConnectivity sorts the network state
 * into a reason code, and it calls setConnectivity and sends ACTION_CONNECTIVITY_CHANGED only when
 * the result differs from what the service holds. ConnectivityReceiver changes the stopped and
 * resumeEnabled flags on the same service object and wakes the loop, so those flags and the
 * intervals are shared between threads.
 */
package tv.zalvetra.console.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.regex.Matcher;

/**
 * This background loop checks connectivity and then sleeps, waking up when it is
 * time to check again or when signalled.
 */
class ConnectivityPoller implements Runnable {

    /**
     * Holds all the state the loop reads and writes; this object keeps none of its own.
     */
    final ConnectivityPollService service;

    ConnectivityPoller(ConnectivityPollService s) {
        service = s;
    }
    
    /**
     * The loop runs while service.paused is true; it is set here at the start, and an interrupt
     * during the wait clears it and ends run after the current pass.
     */
    public void run() {
        service.paused = true;
        while(service.paused) {
            long sleepTime = 0;
            if(service.resumeEnabled) {
                // Computes the time left before the next check is due: the interval minus the time
                // since the last check. Example: connected with a 60000 ms poll interval and the
                // last check 45000 ms ago gives 60000 + (last - now) = 15000 ms still to wait.
                sleepTime = service.connected ? service.pollIntervalMs : service.retryIntervalMs;
                
                long currentTime = System.currentTimeMillis();
                sleepTime += service.lastPollTime - currentTime;
                
                // A set stopped flag forces a check before the interval is up; sleepTime then
                // keeps its positive remainder, so the wait below only covers the rest of the
                // interval.
                if(service.stopped || sleepTime <= 0) {
                    Log.d("ConnectivityPollService", "Starting check." );
                    checkConnectivity();
                } else {
                    Log.d("ConnectivityPollService", "Woken before time elapsed - going back to sleep." );
                }
                
            } else {
                // With checks disabled sleepTime stays 0, so the block below still picks a full
                // interval and the loop keeps waking at that pace.
                Log.d("ConnectivityPollService", "Skipping check." );
            }
            
            // Captured before the backoff below changes it, so the wait after a failed check uses
            // the interval that was in effect before doubling.
            long retryInterval = service.retryIntervalMs;
            // Once the wait has elapsed, pick the next interval
            if(0 >= sleepTime) {
                if(service.connected) {
                    sleepTime = service.pollIntervalMs;
                    // A successful check resets the backoff, so the next outage starts again from
                    // 30000 ms.
                    service.retryIntervalMs = 30000;
                } else {
                    // Backoff applies only for reason 7; for reasons 5 and 6 the retry interval
                    // stays where it is. Example: starting at 30000 ms the waits run 30000, 60000,
                    // 120000, 240000, then 300000 each time.
                    if (service.maxAge == 7) {
                        // Exponential backoff, capped at five minutes
                        service.retryIntervalMs = Math.min(service.retryIntervalMs * 2, 300000);
                    }
                    sleepTime = retryInterval;
                }
            }
            
            // Clears the forced-check flag before waiting, so a later wake-up only checks if the
            // interval has run out or the receiver sets the flag again.
            service.stopped = false;
            try {
                // wait needs the monitor held. Notifying pollLock ends the wait early.
                synchronized(service.pollLock) {
                    service.pollLock.wait(sleepTime);
                }
            } catch(InterruptedException e) {
                // No further check runs once the loop ends here.
                service.paused = false;
            }
        }
    }
    
    private void checkConnectivity() {
        // maxAge is the reason code sent with the broadcast; it stays 0 when the status server
        // answered 204.
        int maxAge = 0;
        // Recorded before the probes, which can take several seconds with their 1500 ms timeouts,
        // so the next due time counts from the start of this check.
        service.lastPollTime = System.currentTimeMillis();
        boolean connected;
        if (hasActiveNetwork()) {
            connected = canReachOuya();
            // The second probe runs only when the first fails, because && short-circuits.
            boolean filtered = !connected && canReachGoogle();
            if (!connected) {
                // 7: the internet is reachable but the OUYA servers are not; 6: neither is reachable
                if (filtered) {
                    maxAge = 7;
                } else {
                    maxAge = 6;
                }
            }
        } else {
            connected = false;
            // 5: no active network
            maxAge = 5;
        }
        
        // Broadcasts only when either value changes, so repeated checks with the same outcome send
        // nothing.
        if(service.connected != connected || service.maxAge != maxAge) {
            service.setConnectivity(connected, maxAge);
            Intent result = new Intent("tv.zalvetra.ACTION_CONNECTIVITY_CHANGED");
            result.putExtra("is_connected", service.connected);
            result.putExtra("reason", maxAge);
            Log.d("ConnectivityPollService", "Sending connection changed: isConnected - " + service.connected + " Reason - " + maxAge);
            service.context.sendBroadcast(result);
        }
    }
    
    private boolean hasActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) service.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Requires an active network that is both available and connected; a null NetworkInfo
        // means no network.
        return info != null && info.isAvailable() && info.isConnected();
    }

    private boolean canReachGoogle() {
        HttpURLConnection urlConnection = null;
        try {
            
            urlConnection = (HttpURLConnection)ConnectivityPollService.walledGardenUrl.openConnection();
            urlConnection.setConnectTimeout(1500);
            urlConnection.setRequestProperty("User-Agent", "Test");
            urlConnection.setRequestProperty("Connection", "close");
            // Redirects are not followed, so a redirecting response reports its own 3xx status and
            // fails the 204 test.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setReadTimeout(1500);
            urlConnection.setUseCaches(false);
            // getInputStream sends the request; a status of 400 or above, a timeout or a failed
            // connection throws IOException, which counts as unreachable.
            urlConnection.getInputStream();
            return urlConnection.getResponseCode() == 204;
        } catch (IOException e) {
            Log.v("ConnectivityPollService", "Unable to reach Google servers");
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
    
    private boolean canReachOuya() {
        HttpURLConnection urlConnection = null;
        try {
            
            urlConnection = (HttpURLConnection)ConnectivityPollService.statusUrl.openConnection();
            urlConnection.setConnectTimeout(1500);
            urlConnection.setRequestProperty("User-Agent", "Ouya-Connection-Test");
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestMethod("GET");
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setReadTimeout(1500);
            urlConnection.setUseCaches(false);
            urlConnection.getInputStream();

            // Success also depends on checkResponse, which may update pollIntervalMs from the
            // response headers.
            return checkResponse(urlConnection);
        } catch (IOException e) {
            Log.v("ConnectivityPollService", "Unable to reach OUYA servers");
            Log.d("ConnectivityPollService", "Got exception: ", e);
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
    
    /**
     * Only 204 counts as success. On success, the first Cache-Control value is matched against
     * maxAgePattern. Example: if group 1 captures "120", pollIntervalMs becomes 120000. A missing
     * or unmatched header, or a max-age of 0 or too large for milliseconds in an int, leaves the
     * interval unchanged.
     */
    private boolean checkResponse(HttpURLConnection urlConnection) throws IOException {
        boolean result = urlConnection.getResponseCode() == 204;
        if (result)
        {
            Log.d("ConnectivityPollService", "Got successful connection response.");
        }
        else {
            Log.d("ConnectivityPollService", "Got bad connection response. (" + urlConnection.getResponseCode() + ")");
        }
        
        if (result)
        {
            List<String> cacheControl = urlConnection.getHeaderFields().get("Cache-Control");
            if (cacheControl != null && cacheControl.size() != 0)
            {
                String str = cacheControl.get(0);
                Matcher matcher = service.maxAgePattern.matcher(str);
                // matches() needs the pattern to cover the whole header value, not just part of
                // it, and group 1 must hold the seconds.
                if(matcher.matches()) {
                    String seconds = matcher.group(1);
                    try {
                        int itvlDefault = Integer.parseInt(seconds);
                        // Integer.MAX_VALUE / 1000 is 2147483, the largest second count whose
                        // millisecond value still fits in an int.
                        if (itvlDefault > 0 && itvlDefault <= Integer.MAX_VALUE / 1000) {
                            service.pollIntervalMs = itvlDefault * 1000;
                        }
                    } catch (NumberFormatException e) {
                        // A captured group that is not a decimal int, or is too long for one,
                        // lands here and keeps the current interval.
                        Log.w("ConnectivityPollService", "Unable to parse max-age from server.", e);
                    }
                }
            }
        }
        
        return result;
    }
}
