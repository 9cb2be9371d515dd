/*
 * Runs one search step off the UI thread. A search that is not new hands the dialog's cached
 * results and lastQuery straight to onResults for local filtering. A new search records lastQuery
 * as the sort prefix, drops the old results, marks the list as full and asks the requester for
 * remote results, with the dialog as the callback.
 */
package tv.zalvetra.console.launcher;

import android.os.AsyncTask;
import android.util.Log;

class SearchTask extends AsyncTask<Void, Void, Void> {
   final SearchDialog dialog;
   final boolean newSearch;

   SearchTask(SearchDialog dialog, boolean newSearch) {
      this.dialog = dialog;
      this.newSearch = newSearch;
   }

   @Override
   protected Void doInBackground(Void... params) {
      return runSearch(params);
   }

   protected Void runSearch(Void... params) {
      if (!newSearch) {
         dialog.onResults(dialog.results, dialog.lastQuery, false);
         Log.d("GSD", "Locally searching for " + dialog.lastQuery);
      } else {
         dialog.prefix = dialog.lastQuery;
         dialog.results = null;
         dialog.fullList = true;
         // A null or empty query starts no remote request, leaving results null.
         if (dialog.lastQuery != null && !dialog.lastQuery.isEmpty()) {
            dialog.requester.startSearch(dialog.lastQuery, dialog);
         }
      }
      return null;
   }
}
