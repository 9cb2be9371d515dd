/*
 * Stores a finished search's results on the dialog, clears its searchTask reference and records
 * whether the list came from the remote search. It then calls performSearch; the fields are set
 * first so performSearch sees them.
 */
package tv.zalvetra.console.launcher;

import java.util.List;

class SearchResultsUpdater implements Runnable {
   final SearchDialog dialog;
   final List results;
   final boolean fromRemote;

   SearchResultsUpdater(SearchDialog dialog, List results, boolean fromRemote) {
      this.dialog = dialog;
      this.results = results;
      this.fromRemote = fromRemote;
   }

   public void run() {
      dialog.searchTask = null;
      dialog.results = results;
      dialog.fullList = fromRemote;
      dialog.performSearch();
   }
}
