/*
 * On the search field's done action, dismisses the search dialog when the adapter holds no results
 * and otherwise moves focus to the results list; other actions are ignored.
 */
package tv.zalvetra.console.launcher;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEnterListener implements TextView.OnEditorActionListener {
   final SearchDialog dialog;

   SearchEnterListener(SearchDialog dialog) {
      this.dialog = dialog;
   }

   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      if (actionId == EditorInfo.IME_ACTION_DONE) {
         if (dialog.adapter.isEmpty()) {
            dialog.dismiss();
         } else {
            dialog.resultsList.requestFocus();
         }
      }
      // Returning false leaves the event unconsumed, so the editor's default handling for the
      // action still runs.
      return false;
   }
}
