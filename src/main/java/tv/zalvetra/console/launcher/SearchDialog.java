/*
 * Search dialog that filters app results by title. performSearch takes pendingQuery and starts a
 * SearchTask, but only while none is running. onResults accepts results only for lastQuery and
 * re-posts them if a newer query is waiting; otherwise it filters them by case-insensitive title
 * substring, sorts them and posts a refresher to the list. prefix and fullList decide whether a
 * query can reuse the last result set or must search anew.
 */
package tv.zalvetra.console.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.settings.EasterEggs;
import tv.zalvetra.console.ui.OuyaDialog;

public class SearchDialog extends OuyaDialog implements SearchResultsListener {
    String pendingQuery;
    String lastQuery;
    /**
     * Starts true, which makes needsNewSearch force a fresh search for the first non-empty query.
     */
    boolean fullList;

    SearchResultAdapter adapter;
    ListView resultsList;
    TextView searchBar;
    List results;
    /**
     * Non-null while a search is running; onResults clears it once the results are displayed.
     */
    AsyncTask searchTask;
    /**
     * Empty means there are no reusable results, which forces a new search.
     */
    String prefix;
    final SearchSource requester;

    public SearchDialog(Context context, SearchSource parent) {
        super(context);
        prefix = "";
        fullList = true;
        requester = parent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gamesearch);
        getWindow().getAttributes().dimAmount = 0.85f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        adapter = new SearchResultAdapter(this, this);
        adapter.setNotifyOnChange(false);
        resultsList = (ListView) findViewById(R.id.search_results);
        resultsList.setAdapter(adapter);
        resultsList.setOnItemClickListener(adapter);

        searchBar = (TextView) findViewById(R.id.search_bar);
        searchBar.addTextChangedListener(new SearchTextWatcher(this));
        searchBar.setOnEditorActionListener(new SearchEnterListener(this));
    }

    protected void performSearch() {
        boolean easterEggEnabled = OuyaActivity.getEasterEggPrefs(getContext())
                .getBoolean(getContext().getString(R.string.easter_eggs_enabled), false);
        // Returns before pendingQuery is consumed, so the waiting query stays in place for a later
        // call.
        if (searchTask != null) {
            return;
        }
        if (easterEggEnabled) {
            String easterEggsString = getContext().getString(R.string.easter_eggs);
            if (pendingQuery.equalsIgnoreCase(easterEggsString)) {
                getContext().startActivity(new Intent(getContext(), EasterEggs.class));
            }
        }
        lastQuery = pendingQuery;
        pendingQuery = null;
        adapter.setQuery(lastQuery);
        // An empty query hides the list and drops the cached results and prefix, so the next query
        // searches anew.
        if (lastQuery.isEmpty()) {
            View emptyView = resultsList.getEmptyView();
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            prefix = "";
            results = null;
            resultsList.setVisibility(View.GONE);
        } else {
            // A new search clears the list and shows the searching text in the empty view. A
            // narrowing search keeps the current rows until results arrive.
            boolean newSearch = needsNewSearch();
            if (newSearch) {
                adapter.clear();
                ((TextView) findViewById(R.id.empty_text)).setText(R.string.searching);
                resultsList.setEmptyView(findViewById(R.id.empty_text));
                resultsList.getEmptyView().setVisibility(View.VISIBLE);
            }
            searchTask = new SearchTask(this, newSearch);
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    private boolean needsNewSearch() {
        // Example: with prefix "ab" and fullList false, lastQuery "abc" reuses the results, while
        // lastQuery "xb" starts over.
        if (prefix.isEmpty() || fullList
                || lastQuery != null && !lastQuery.startsWith(prefix)) {
            return true;
        }
        return false;
    }

    @Override
    public void onResults(List results, String query, boolean fullList) {
        // Both values being null counts as a match; results for any other query are ignored.
        if ((query != null || lastQuery == null) && (query == null || query.equals(lastQuery))) {
            // A newer query is waiting, so the results go to SearchResultsUpdater instead of being
            // shown.
            if (pendingQuery != null) {
                resultsList.post(new SearchResultsUpdater(this, results, fullList));
            } else {
                searchTask = null;
                this.results = results;
                this.fullList = fullList;
                Pattern searchPattern = null;
                // Pattern.quote makes the query literal, so "a.b" matches only that text, ignoring
                // case.
                try {
                    searchPattern = Pattern.compile(Pattern.quote(query),
                            Pattern.CASE_INSENSITIVE);
                } catch (PatternSyntaxException ex) {
                }
                List adapterResults = new ArrayList();
                if (results != null) {
                    // If compiling failed, nothing is added and the list shows no rows.
                    if (searchPattern != null) {
                        for (Object obj : results) {
                            SearchResult result = (SearchResult) obj;
                            if (searchPattern.matcher(result.title).find()) {
                                adapterResults.add(result);
                            }
                        }
                    }
                    Collections.sort(adapterResults, new SearchResultComparator(this, query));
                }
                resultsList.post(new SearchResultsRefresher(this, adapterResults, query));
            }
        }
    }
}
