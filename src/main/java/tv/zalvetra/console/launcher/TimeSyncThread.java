/*
 * Background thread that sets the device clock from a time read over HTTP. It fetches a timestamp,
 * parses it into the server calendar and passes the result to AlarmManager.setTime. Every failure
 * is logged rather than thrown, so the thread always ends by trying to set the clock.
 */
package tv.zalvetra.console.launcher;

import android.app.Activity;
import android.app.AlarmManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class TimeSyncThread extends Thread {
   final LauncherApplication app;
   final Calendar serverTime;
   final Calendar deviceTime;

   TimeSyncThread(LauncherApplication app, Calendar server, Calendar device) {
      this.app = app;
      this.serverTime = server;
      this.deviceTime = device;
   }

   public void run() {
      // internetTime is the same Calendar object as serverTime, so a successful parse overwrites
      // the caller's serverTime. On any failure, the clock is set to the serverTime value that was
      // passed in.
      Calendar internetTime = serverTime;
      Log.e("OUYALauncher", "Time is too far in the past, "
            + "querying internet for real time...");
      try {
         HttpClient client = new DefaultHttpClient();
         HttpGet get =
               new HttpGet(
                     "http://www.timeapi.org/utc/now?%5C00Y-%5Cm-%5CdT%5CH%3A%5CM%3A%5CS.%5C3N%5Cz");
         HttpResponse response = client.execute(get);
         HttpEntity entity = response.getEntity();
         if (entity != null) {
            String result = EntityUtils.toString(entity);
            // The pattern expects milliseconds and a numeric zone offset such as +0000 after the
            // seconds. A response in any other shape throws ParseException, which the catch below
            // handles.
            SimpleDateFormat sdf =
                  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            Log.d("OUYALauncher", "Response: " + result);
            internetTime.setTime(sdf.parse(result));
            Log.d("OUYALauncher", "Parsed response: "
                  + internetTime.toString());
         }
      } catch (Exception e) {
         Log.e("OUYALauncher", "Error querying real time: " + e);
      }
      Log.e("OUYALauncher", "Current time is: " + deviceTime.toString()
            + ", resetting to: " + internetTime.toString());
      AlarmManager am = (AlarmManager) app
            .getSystemService(Activity.ALARM_SERVICE);
      try {
         // Setting the system clock requires a system permission; without it, setTime throws
         // SecurityException, which is only logged.
         am.setTime(internetTime.getTimeInMillis());
      } catch (SecurityException e) {
         Log.e("OUYALauncher", "Unable to set time: " + e);
      }
   }
}
