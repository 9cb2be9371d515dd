/*
 * Config observer registered by AppInitializer; on every config change it asks the BtcController
 * instance to reload.
 */
package tv.zalvetra.console.launcher;

import tv.zalvetra.console.launcher.settings.BtcController;
import tv.zalvetra.console.util.ConfigListener;

class InitCallback implements ConfigListener {
   final AppInitializer initializer;

   InitCallback(AppInitializer initializer) {
      this.initializer = initializer;
   }

   public void onConfigChanged() {
      BtcController.getInstance().reload();
   }
}
