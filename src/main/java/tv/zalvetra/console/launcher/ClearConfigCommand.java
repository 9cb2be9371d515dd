/*
 * Debug command that resets the ConfigManager state, passes 3600 to the console configs'
 * setExpiry, and shows a toast saying the config was temporarily cleared.
 */
package tv.zalvetra.console.launcher;

import android.widget.Toast;

import tv.zalvetra.console.util.ConfigManager;

class ClearConfigCommand implements Runnable {
   final CodeEntryDialog dialog;

   ClearConfigCommand(CodeEntryDialog dialog) {
      this.dialog = dialog;
   }

   public void run() {
      ConfigManager.resetConfig();
      ConsoleConfigs.CONSOLE_CONFIGS.setExpiry(3600);
      Toast.makeText(dialog.getActivity(),
            "Config temporarily cleared.", Toast.LENGTH_SHORT).show();
   }
}
