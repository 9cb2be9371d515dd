/*
 * Bridges the search bar to the search dialog: after every edit it stores the whole current text
 * as the dialog's pending query and runs the search; the other two TextWatcher hooks do nothing.
 */
package tv.zalvetra.console.launcher;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Searches again whenever the text of the search bar changes.
 */
class SearchTextWatcher implements TextWatcher {
   final SearchDialog dialog;

   SearchTextWatcher(SearchDialog dialog) {
      this.dialog = dialog;
   }

   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   public void onTextChanged(CharSequence s, int start, int before, int count) {
   }

   public void afterTextChanged(Editable s) {
      dialog.pendingQuery = s.toString();
      dialog.performSearch();
   }
}
