/*
 * Debug command for the code-entry dialog that asks CacheTicklerService to clear its cache and
 * show a toast, using the dialog's activity.
 */
package tv.zalvetra.console.launcher;

import tv.zalvetra.console.launcher.store.CacheTicklerService;

class CacheTickleCommand implements Runnable {
   final CodeEntryDialog dialog;

   CacheTickleCommand(CodeEntryDialog dialog) {
      this.dialog = dialog;
   }

   public void run() {
      CacheTicklerService.clearCacheWithToast(dialog.getActivity());
   }
}
