/*
 * Receives search results together with their query and the fullList flag.
 */
package tv.zalvetra.console.launcher;

import java.util.List;

public interface SearchResultsListener {
    void onResults(List results, String lastQuery, boolean fullList);
}
