/*
 * Pushes a computed result list into the search dialog's adapter and list view, so it touches
 * views and must run on the UI thread. It replaces the adapter contents, hides the list when it is
 * empty, and sets the no-results text as the list's empty view.
 */
package tv.zalvetra.console.launcher;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import tv.zalvetra.console.R;

class SearchResultsRefresher implements Runnable {
   final SearchDialog dialog;
   final List results;
   final String query;

   SearchResultsRefresher(SearchDialog dialog, List results, String query) {
      this.dialog = dialog;
      this.results = results;
      this.query = query;
   }

   public void run() {
      dialog.adapter.clear();
      dialog.adapter.addAll(results);
      dialog.adapter.notifyDataSetChanged();
      dialog.resultsList
            .setVisibility(dialog.adapter.isEmpty() ? View.GONE : View.VISIBLE);
      TextView emptyText = (TextView) dialog
            .findViewById(R.id.empty_text);
      emptyText.setText(R.string.no_results);
      dialog.resultsList.setEmptyView(dialog
            .findViewById(R.id.empty_text));
      // For an empty query the empty view is hidden as well, so a blank search field shows neither
      // results nor the no-results text.
      if (query.isEmpty()) {
         dialog.resultsList.getEmptyView().setVisibility(
               View.GONE);
      }
   }
}
