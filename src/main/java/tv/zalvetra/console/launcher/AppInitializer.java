/*
 * Performs one-time application start-up work and then wakes any threads waiting on the
 * application's lock object. Analytics and two bundled properties files are loaded first, and a
 * failure there is only logged. BtcController is then initialised and a config observer is
 * registered. The notifyAll on app.lock always runs last, whether or not loading succeeded.
 */
package tv.zalvetra.console.launcher;

import android.util.Log;

import tv.zalvetra.console.analytics.Analytics;
import tv.zalvetra.console.launcher.settings.BtcController;
import tv.zalvetra.console.util.ConfigManager;
import tv.zalvetra.console.util.FileUtils;

class AppInitializer implements Runnable {
   final LauncherApplication app;

   AppInitializer(LauncherApplication app) {
      this.app = app;
   }

   public void run() {
      try {
         Analytics.init(app.getApplicationContext());
         FileUtils.loadProperties(app.getResources(),
               "build_number" + PROPERTIES_EXTENSION);
         FileUtils.loadProperties(app.getResources(),
               OUYA_PROPERTIES + PROPERTIES_EXTENSION);
      } catch (Exception e) {
         e.printStackTrace();
         Log.e("OUYALauncher", "OUYA properties not loaded", e);
      }

      BtcController.init(app.getApplicationContext());
      // The observer is registered only after BtcController.init has run, and every later config
      // change makes the controller reload.
      ConfigManager.addObserver(new InitCallback(this));

      // notifyAll must be called while holding app.lock; otherwise Java throws
      // IllegalMonitorStateException.
      synchronized (app.lock) {
         app.lock.notifyAll();
      }
   }

   private static final String OUYA_PROPERTIES = "ouya";
   private static final String PROPERTIES_EXTENSION = ".properties";
}
