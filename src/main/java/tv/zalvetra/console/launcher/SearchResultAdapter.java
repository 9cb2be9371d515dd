/*
 * List adapter for the search dialog that shows each SearchResult title with every
 * case-insensitive occurrence of the current query underlined and coloured. setQuery must be
 * called before rows are drawn, because getView builds its pattern from query. The same object
 * handles clicks: it logs a search metric, closes the search dialog and launches the chosen
 * result's intent.
 */
package tv.zalvetra.console.launcher;

import android.app.Dialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import tv.zalvetra.console.R;
import tv.zalvetra.console.ui.PseudoLocaleResources;
import tv.zalvetra.metrics.MetricsLogger;

class SearchResultAdapter extends ArrayAdapter implements
      OnItemClickListener {
   String query;
   final SearchDialog dialog;
   Dialog hostDialog;

   public SearchResultAdapter(SearchDialog dialog, Dialog hostDialog) {
      super(hostDialog.getContext(),
            R.layout.list_item_searchresult);
      this.dialog = dialog;
      this.hostDialog = hostDialog;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // Reuses a recycled row when the list offers one and inflates a new row only otherwise.
      if (convertView == null) {
         convertView = PseudoLocaleResources.inflate(
               hostDialog.getLayoutInflater(),
               R.layout.list_item_searchresult);
      }
      SearchResult result = (SearchResult) getItem(position);
      String title = result.title;
      SpannableString ss = new SpannableString(title);
      try {
         // Pattern.quote makes the query match literally, so characters such as "." or "+" in a
         // search are not treated as regex syntax.
         Matcher m = Pattern.compile(Pattern.quote(query),
               Pattern.CASE_INSENSITIVE).matcher(title);
         while (m.find()) {
            // Each span covers query.length() characters from the match start. For query "ma" and
            // title "Mario Kart Madness", matches start at 0 and 11, giving spans 0-2 and 11-13.
            ss.setSpan(new UnderlineSpan(), m.start(), m.start()
                  + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(convertView
                  .getResources().getColor(R.color.active_orange)), m.start(),
                  m.start() + query.length(),
                  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         }
      } catch (PatternSyntaxException e) {
      }
      TextView nameView = ((TextView) convertView
            .findViewById(R.id.result_name));
      nameView.setText(ss);
      return convertView;
   }

   public void onItemClick(AdapterView parent, View view, int position,
         long id) {
      // The metric records the query and the chosen title, and it is logged before the dialog is
      // dismissed and the intent started.
      MetricsLogger.logMetric(getContext(), "search", "query", query,
            "selected_name", ((SearchResult) getItem(position)).title);
      dialog.dismiss();
      // getContext is the host dialog's context given to the constructor, so the result's activity
      // is started from it.
      getContext().startActivity(
            ((SearchResult) getItem(position)).intent);
   }

   public void setQuery(String query) {
      this.query = query;
   }
}
